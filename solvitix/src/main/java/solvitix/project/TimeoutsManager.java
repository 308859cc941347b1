package solvitix.project;

import torn.omea.net.DefaultTimeouts;

/**
 * Timeouts of the designer's server connection: the default ones.
 */
class TimeoutsManager extends DefaultTimeouts {
}
