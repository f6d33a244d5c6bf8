package kd.ebg.aqap.business.currentandfixed;

/**
 * The kinds of current/fixed transfer, by the code a transfer's subBizType carries.
 */
public enum CurAndFixedBizType {
    CTF("CTF", "活期转定期"),
    FTC("FTC", "定期转活期"),
    CTA("CTA", "活期转通知存款"),
    ATC("ATC", "通知存款转活期"),
    WNB("WNB", "支取通知存款");

    private final String code;
    private final String cnName;

    CurAndFixedBizType(String code, String cnName) {
        this.code = code;
        this.cnName = cnName;
    }

    public String getCode() {
        return code;
    }

    public String getCnName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString(cnName, "CurAndFixedBizType_" + code, "ebg-aqap-framework");
    }

    /**
     * The kind of a subBizType code, ignoring case.
     */
    public static CurAndFixedBizType findCodeByName(String name) {
        for (CurAndFixedBizType type : values()) {
            if (type.code.equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown current/fixed business: " + name);
    }
}
