package kd.ebg.egf.common.exception;

/**
 * Stages of a bank call, kept as the context's process flag. A failure while the connection is
 * being made means the bank never received the message.
 */
public enum EBExceptionEnum {
    PROCESS_INIT(0),
    PROCESS_PACK(1),
    PROCESS_CONNECTION(2),
    PROCESS_CONNECTED(3),
    PROCESS_PARSE(4);

    private final int state;

    EBExceptionEnum(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public static boolean isConnectionException(int state) {
        return PROCESS_CONNECTION.state == state;
    }
}
