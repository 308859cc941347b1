package solvitix.types;

import solvitix.project.Session;

import palio.application.session.OmeaEnvironment;
import palio.services.versioner.VersionerMetaData;

/**
 * Class for the environment for Versioner Session.
 *
 */
public class VersionerEnvironment extends OmeaEnvironment {

	/** The readonly flag. */
	private final boolean readonly;

	/** The Versions object. */
	private Versions versions = null;

	/** The Files object. */
	private VersionFiles files = null;


	/**
	 * Returns the readonly flag.
	 *
	 * @return the readonly flag
	 */
	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * Constructor.
	 *
	 * @param domain
	 *            the domain base
	 * @param session
	 *            the Versioner session
	 * @param readonly
	 *            the readonly flag
	 */
	public VersionerEnvironment(String domain, Session session, boolean readonly) {
		// The Versioner metadata is always used; only the domain, session and readonly flag vary.
		super(VersionerMetaData.getInstance(), domain, session);
		this.readonly = readonly;
	}

	/**
	 * Returns the version objects.
	 *
	 * @return the version objects
	 */
	public Versions versions() {
		// Created lazily and cached, so every caller shares one Versions instance; no
		// synchronization is done.
		if (versions == null) {
			versions = new Versions(this);
		}
		return versions;
	}

	/**
	 * Returns the version file objects.
	 *
	 * @return the version file objects
	 */
	public VersionFiles files() {
		// Cached like versions(), so repeated calls return the same VersionFiles and its action
		// locale.
		if (files == null) {
			files = new VersionFiles(this);
		}
		return files;
	}
}
