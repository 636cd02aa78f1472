package event;

/**
 * The event a screen subscribes to with handleFailureEvent(FailureEvent) on EventBus; it only
 * marks a failure, so it carries no data.
 */
public class FailureEvent {
}
