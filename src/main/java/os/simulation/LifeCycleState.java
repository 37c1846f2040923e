/*
 * Lists life-cycle states, from not running through waiting to terminated with exception.
 */
package os.simulation;

public enum LifeCycleState {
	NOT_RUNNING, RUNNING, WORKING, BLOCKED, WAITING, TIMED_WAITING, SUSPENDED, TERMINATED_WITH_EXCEPTION
}
