/*
 * Resolves branch numbers through one shared instance. getAreaCode(BankAcnt) returns the account's
 * own area code when it is set. Otherwise it looks in a map keyed by bank login ID and account
 * number, and on a miss calls doBiz. doBiz sends ListAccount (BUSCOD N02031) and stores the branch
 * number of each NTQACLSTZ record it gets back. getAreaCode(PaymentInfo) loads the payer account
 * from BankAcntRepository and writes the result onto the payment. Entries are only ever added to
 * the map, never removed.
 */
package kd.ebg.aqap.banks.cmb.dc.area;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The branch numbers (BBKNBR, 分行号) of the login's CMB accounts: an account's own area code when
 * it has one, else the one the bank lists for it (ListAccount, answered with NTQACLSTZ records of
 * BBKNBR and ACCNBR), kept per bank login and account.
 */
public class CMBStore extends AbstractImpl implements IBankService<BankRequest, EBBankResponse, BankAcnt> {

    /**
     * The single instance shared by all callers, including IncomeAreaMatchUtils, so the cached
     * branch numbers are shared too.
     */
    private static final CMBStore INSTANCE = new CMBStore();

    /**
     * Keys look like "loginID|accNo". A ConcurrentHashMap allows lookups without locking while
     * doBiz is filling it.
     */
    private final Map<String, String> areaCodes = new ConcurrentHashMap<>(16);

    public static CMBStore getInstance() {
        return INSTANCE;
    }

    public String getAreaCode(BankAcnt acnt) {
        if (!StringUtils.isEmpty(acnt.getAreaCode())) {
            return acnt.getAreaCode();
        }
        String key = key(acnt.getAccNo());
        // This check runs outside the lock. Two threads that miss at the same time each call
        // doBiz, one after the other. A key that is present with an empty value does not trigger a
        // new fetch, so it goes straight to the exception.
        if (!areaCodes.containsKey(key)) {
            doBiz(null);
        }
        String areaCode = areaCodes.get(key);
        // Also reached when the bank's list, fetched just before, does not include this account.
        if (StringUtils.isEmpty(areaCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("招行未列出账号%s的分行号，请在账户上维护地区码。", "CMBStore_0", "ebg-aqap-banks-cmb-dc"), acnt.getAccNo()));
        }
        return areaCode;
    }

    /**
     * The payer's branch number, kept on the payment: from the account the gateway keeps for it.
     */
    public String getAreaCode(PaymentInfo info) {
        // Only the first call for a payment reads the repository, because the branch number is
        // written back onto the payment.
        if (StringUtils.isEmpty(info.getAreaCode())) {
            info.setAreaCode(getAreaCode(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(info.getAccNo(), info.getCustomId())));
        }
        return info.getAreaCode();
    }

    private static String key(String accNo) {
        EBContext context = EBContext.getContext();
        // Without a request context the key starts with an empty login ID, e.g. "|123", so it
        // never collides with a login's key such as "L1|123".
        return (context == null ? "" : context.getBankLoginID()) + "|" + accNo;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Every ListAccount request is sent with Content-Type text/xml.
        factory.setHttpHeader("Content-Type", "text/xml");
    }

    /**
     * Asks the bank for the login's accounts and keeps their branch numbers.
     */
    @Override
    public synchronized EBBankResponse doBiz(BankRequest request) {
        Element root = CMB_DC_Packer.packRoot("ListAccount");
        Element x = JDomUtils.addChild(root, "SDKACLSTX");
        JDomUtils.addChild(x, "BUSCOD", "N02031");
        String rsp;
        try {
            rsp = sendAndReceive(JDomUtils.root2String(root, RequestContextUtils.getCharset()));
        } finally {
            // Asked while a message is packed: that message is not sent yet.
            setProcessFlag(PROCESS_PACK);
        }
        Element rspRoot = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        BankResponse head = CMB_DC_Parser.parseINFO(rspRoot);
        // When RETCOD is not "0", no branch number is stored and the exception carries RETCOD and
        // ERRMSG.
        if (!"0".equals(head.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询可经办账户失败：%1$s %2$s。", "CMBStore_1", "ebg-aqap-banks-cmb-dc"),
                    head.getResponseCode(), head.getResponseMessage()));
        }
        for (Element z : rspRoot.getChildren("NTQACLSTZ")) {
            // Keys use the current login, so each login keeps its own list. A later record with
            // the same ACCNBR overwrites the earlier one.
            areaCodes.put(key(z.getChildTextTrim("ACCNBR")), z.getChildTextTrim("BBKNBR"));
        }
        return new EBBankResponse();
    }

    @Override
    public boolean match(BankAcnt acnt) {
        // Always returns true, so this service applies to every account.
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "ListAccount";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询可经办账户的分行号", "CMBStore_2", "ebg-aqap-banks-cmb-dc");
    }
}
