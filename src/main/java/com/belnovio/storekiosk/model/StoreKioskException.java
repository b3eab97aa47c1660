package com.belnovio.storekiosk.model;

/**
 * Checked exception that can carry a subject, reason and numeric code alongside the message. The
 * extra fields stay null or zero unless set.
 */
public class StoreKioskException extends Exception {
    private static final long serialVersionUID = 1997753363232807009L;
    private String mReason = null;
    private String mSubject = null;
    /**
     * Zero also means no code was given; none of the constructors assign it.
     */
    private int mCode = 0;

    /**
     * Constructs a new exception with the specified detail message. The
     * cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
     *
     * @param message the detail message.
     */
    public StoreKioskException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause and a
     * detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * (which typically contains the class and detail message of
     * <tt>cause</tt>).
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause} method).  (A <tt>null</tt> value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public StoreKioskException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new exception with the specified detail message and
     * cause.  <p>Note that the detail message associated with
     * <code>cause</code> is <i>not</i> automatically incorporated in
     * this exception's detail message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public StoreKioskException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    /**
     * The reason doubles as the detail message, so getMessage() and getReason() return the same
     * text. The subject may be null, and the code is stored as given.
     */
    public static StoreKioskException make(String subject,
                                           String reason, int code) {
        StoreKioskException paEx = new StoreKioskException(reason);
        paEx.setReason(reason);
        paEx.setCode(code);
        paEx.setSubject(subject);
        return paEx;
    }
}
