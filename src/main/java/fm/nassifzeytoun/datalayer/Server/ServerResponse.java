/*
 * Generic envelope that Gson fills from a server reply. Field names match the JSON keys Data,
 * Message, Response and Status, and T is the payload type. Gson sets the fields directly, so
 * parsing does not go through the setters.
 */
package fm.nassifzeytoun.datalayer.Server;

public class ServerResponse<T> {

    private T Data;
    private String Message;
    private int Response,Status;

    public T getData() {
        return Data;
    }

    public String getMessage() {
        return Message;
    }

    public int getResponse() {
        return Response;
    }

    public void setData(T data) {
        Data = data;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setResponse(int response) {
        Response = response;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatuse(int status) {
        this.Status = status;
    }
}
