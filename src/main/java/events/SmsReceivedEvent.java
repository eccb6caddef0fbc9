package events;

/** Event bus event: an SMS read by the SMS Retriever (posted by MBroadcastRetriever, received by MainActivity). */
public class SmsReceivedEvent {
    public final String message;
    public final Boolean timeOut;

    public SmsReceivedEvent(String message, Boolean timeOut) {
        this.message = message;
        this.timeOut = timeOut;
    }
}
