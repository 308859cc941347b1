package palio.application.session;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.RemoteContext;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.net.Client;

/**
 * One data service of a session: its pools, its context over the session's client, the context
 * where edits wait for a commit, and a model of all objects per pool. Everything but the data
 * works while disconnected; equality is identity.
 */
public class OmeaEnvironment{

	private final OmeaMetaData metaData;
	private final CommonsSession session;
	private final RemoteContext context;
	private final EditableContext sharedLocalContext;
	private final Map<String, OmeaObjectSetModel> allModels = new HashMap<String, OmeaObjectSetModel>();

	public OmeaEnvironment(OmeaMetaData metaData, String serviceName, CommonsSession session){
		this.metaData = metaData;
		this.session = session;
		context = new RemoteContext(metaData, serviceName);
		// Built over the remote context, so edits are held here until they are committed.
		sharedLocalContext = new TransactionContext(context);
	}

	public OmeaContext context(){
		return context;
	}

	/**
	 * Edits shared by the editors of this service until they are committed or cancelled.
	 */
	public EditableContext sharedLocalContext(){
		return sharedLocalContext;
	}

	public OmeaPool pool(String poolId){
		return metaData.getPool(poolId);
	}

	/**
	 * Every object of the pool; the model is made once and reloads when the context opens.
	 */
	public synchronized OmeaObjectSetModel all(String poolId){
		OmeaObjectSetModel model = allModels.get(poolId);
		if(model == null){
			model = new SimpleSetModel(context, Queries.all(pool(poolId)));
			allModels.put(poolId, model);
		}
		return model;
	}

	public CommonsSession getSession(){
		return session;
	}

	public void connect(Client client){
		context.connect(client);
	}

	/**
	 * Does nothing when not connected.
	 */
	public void disconnect(){
		// Uncommitted edits are discarded before the context disconnects.
		sharedLocalContext.cancelChanges();
		context.disconnect();
	}
}
