package core2.maz.com.core2.data.model;

/**
 * CCPA settings of the feed: the opt-out mail address and the notice text.
 */
public class Ccpa {
    private String ccpaMailId;
    private String ccpaMessage;

    public String getCcpaMailId() {
        return ccpaMailId;
    }

    public String getCcpaMessage() {
        return ccpaMessage;
    }
}
