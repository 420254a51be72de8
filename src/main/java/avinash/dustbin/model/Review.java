package avinash.dustbin.model;

/**
 * Firebase fills this through the empty constructor. from is the writer's uid.
 */
public class Review {

    private String msg;
    private String from;

    public Review() {
    }

    public String getMsg() {
        return msg;
    }

    public String getFrom() {
        return from;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
