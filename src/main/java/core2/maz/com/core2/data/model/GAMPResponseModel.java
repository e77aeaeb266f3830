/*
 * Holds only the status text of that reply, read and written through one getter and setter.
 */
package core2.maz.com.core2.data.model;

/**
 * Reply to a measurement-protocol hit.
 */
public class GAMPResponseModel {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
