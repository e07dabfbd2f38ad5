/*
 * Serializable holder for one wallet transaction, with every field a string, exposed as public
 * fields, getters and setters. Several setters write the same field: setId and setTransId both
 * fill id, setContent and setDescription fill content, and setType and setTType fill type, so the
 * last call wins. setMemo and setNote take a value but store nothing.
 */
package app.wallet.transactions;

import java.io.Serializable;

public class TransactionItem implements Serializable {

    public String title;
    public String subject;
    public String id;
    public String type;
    public String amount;
    public String date;
    public String content;
    public String status;

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMemo(String memo) {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNote(String note) {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Calling setId("7") then setTransId("9") leaves getId() returning "9".
     */
    public void setTransId(String transId) {
        this.id = transId;
    }

    public void setDescription(String description) {
        this.content = description;
    }

    public void setTType(String tType) {
        this.type = tType;
    }
}
