package events;

/**
 * Event for a failed request; QingDeviceListActivity subscribes to it on the main thread.
 */
public class FailureEvent {
}
