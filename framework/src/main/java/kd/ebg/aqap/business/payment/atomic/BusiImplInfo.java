package kd.ebg.aqap.business.payment.atomic;

import java.util.ArrayList;
import java.util.List;

/**
 * What a router decided for a payment: its pay class, its query class, the package key it is
 * grouped by, and the trace of the decision.
 */
public class BusiImplInfo {

    private String implName;
    private String queryImplName;
    private String packageKey;
    private final List<String> nodes = new ArrayList<>(4);

    public void appendNode(String node) {
        nodes.add(node);
    }

    public List<String> getNodes() {
        return nodes;
    }

    public String getImplName() {
        return implName;
    }

    public void setImplName(String implName) {
        this.implName = implName;
    }

    public String getQueryImplName() {
        return queryImplName;
    }

    public void setQueryImplName(String queryImplName) {
        this.queryImplName = queryImplName;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }
}
