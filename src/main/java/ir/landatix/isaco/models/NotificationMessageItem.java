/*
 * Maps one notification message both to JSON, through the Gson SerializedName keys, and to a row
 * of the ActiveAndroid table NotificationMessageItem, through the Column names. Each JSON key and
 * column name is the same string. Reading state comes from the view date, and updateMe copies the
 * main content fields from a newer copy of the same message.
 */
package ir.landatix.isaco.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * Rows are keyed by CpntPnt, a unique column below.
 */
@Table(name = "NotificationMessageItem")
public class NotificationMessageItem extends Model {

    @Column(name = "subj")
    @SerializedName("subj")
    private String title;

    /**
     * The column is unique with REPLACE on conflict. Saving a message whose CpntPnt is already
     * stored replaces that row instead of adding a second one.
     */
    @Column(name = "CpntPnt",unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("CpntPnt")
    private String cpntPnt;

    @Column(name = "viewDte")
    @SerializedName("viewDte")
    private String viewDte;

    @Column(name = "cont")
    @SerializedName("cont")
    private String body;

    @Column(name = "img")
    @SerializedName("img")
    private String imageUrl;

    /**
     * The only numeric field. A JSON value for it has to be numeric for Gson to fill it.
     */
    @Column(name = "CpacType")
    @SerializedName("CpacType")
    private int cpacType;

    @Column(name = "CpacAddr")
    @SerializedName("CpacAddr")
    private String cpacAddr;

    @Column(name = "MsgType")
    @SerializedName("MsgType")
    private String msgType;

    @Column(name = "CpacId")
    @SerializedName("CpacId")
    private String cpacId;


    @Column(name = "MsgColor")
    @SerializedName("MsgColor")
    private String msgColor;

    @Column(name = "sendDate")
    @SerializedName("sendDate")
    private String sendDate;

    public String getBody() {
        return body;
    }

    public String getCpacAddr() {
        return cpacAddr;
    }

    public String getCpacId() {
        return cpacId;
    }

    public int getCpacType() {
        return cpacType;
    }

    public String getCpntPnt() {
        return cpntPnt;
    }

    public String getMsgColor() {
        return msgColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getTitle() {
        return title;
    }

    public String getViewDte() {
        return viewDte;
    }

    /**
     * Counts a message as read only when the view date is set. The four-character text "null" is
     * treated the same as a missing value, so a stored or parsed literal "null" still means
     * unread.
     */
    public boolean isReadStatus() {
        return viewDte != null && !viewDte.equals("null") ;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCpacAddr(String cpacAddr) {
        this.cpacAddr = cpacAddr;
    }

    public void setCpacId(String cpacId) {
        this.cpacId = cpacId;
    }

    public void setCpacType(int cpacType) {
        this.cpacType = cpacType;
    }

    public void setCpntPnt(String cpntPnt) {
        this.cpntPnt = cpntPnt;
    }

    public void setMsgColor(String msgColor) {
        this.msgColor = msgColor;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewDte(String viewDte) {
        this.viewDte = viewDte;
    }

    /**
     * Copies title, view date, body, CpntPnt, image address and send date from another. The Cpac
     * fields, MsgType and MsgColor keep their current values. The method does not save, so the row
     * changes only after save() is called.
     */
    public void updateMe(NotificationMessageItem another) {
        setTitle(another.getTitle());
        setViewDte(another.getViewDte());
        setBody(another.getBody());
        setCpntPnt(another.getCpntPnt());
        setImageUrl(another.getImageUrl());
        setSendDate(another.getSendDate());
    }
}
