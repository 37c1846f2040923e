/*
 * Lists the life-cycle requests, from none up to urgent stop or suspend.
 */
package os.simulation;

public enum LifeCycleRequest {
	NONE, INTERRUPT, STOP, SUSPEND, URGENT_STOP, URGENT_SUSPEND
}
