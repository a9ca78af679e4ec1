package app.model;

/**
 * Numbers of one payment's flow; every field starts at its Java default value.
 */
public class FlowInfo {
    public boolean ftoken;
    public boolean wechatFace;
    public String flowNo;
    public String terminalId;
    public int flowIndex;
    public String branchNo;
    public String sheetNo;

    public FlowInfo() {
    }
}
