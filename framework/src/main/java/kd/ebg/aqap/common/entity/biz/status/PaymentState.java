package kd.ebg.aqap.common.entity.biz.status;

/**
 * State of a payment item. The id is what the item's status property holds.
 */
public enum PaymentState {
    UNKNOWN(0, "unknown", "交易状态未知"),
    SUBMITED(1, "submitted", "已提交银行"),
    SUCCESS(2, "success", "交易成功"),
    FAIL(3, "fail", "交易失败");

    private final int id;
    private final String name;
    private final String cnName;

    PaymentState(int id, String name, String cnName) {
        this.id = id;
        this.name = name;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCnName() {
        return cnName;
    }
}
