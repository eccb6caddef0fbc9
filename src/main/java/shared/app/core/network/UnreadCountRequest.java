package shared.app.core.network;

/**
 * Asks how many of the user's messages are unread. The reply's Data is
 * {"messageStCnt": [{"unRead": n}]}.
 */
public class UnreadCountRequest extends ApiRequest {

    public UnreadCountRequest() {
        super("/Lng/MessageStCnt", JsonRequest.clmBody(), true);
    }
}
