package core2.maz.com.core2.data.model;

/**
 * Reply of the app API to a call that returns no data.
 */
public class ResponseModel {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
