/*
 * Fetches the current-day balance of one account through the bank's host-to-host XML service.
 * configFactory sets the service path and a GBK XML content-type header. pack builds a request
 * with business code h2h.001.001 for the first account in the request. parse checks two levels of
 * status in the reply and confirms that the returned account number matches the requested one. It
 * then turns the balance and available balance into a single BalanceInfo. Both pack and parse use
 * the request-context charset.
 */
package kd.ebg.aqap.banks.smbcn.dc.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.smbcn.dc.util.PackerCommon;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Same path and header as the history-balance service; only the business code inside the
        // XML body tells the two queries apart.
        String uri = "/corpfe/H2HService/SC_I";
        factory.setUri(uri);
        factory.setHttpHeader("content-type","text/xml; charset=GBK");
        super.configFactory(factory);
    }

    public String pack(BankBalanceRequest request) {
        Element root = new Element("h2h");
        // Only the first account in the list is sent, so the list must hold at least one entry or
        // get(0) throws.
        BankAcnt abnkacnt = request.getBankAcntList().get(0);
        PackerCommon.getBaseElement(root, "h2h.001.001", abnkacnt.getAccNo(), request.getBankCurrency());

        // The body is serialised with the request-context charset, and parse decodes the reply
        // with the same charset.
        String encoding = RequestContextUtils.getCharset();

        return JDomUtils.root2String(root,encoding);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest rqst ,String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element respInfo = JDomUtils.getChildElement(root, "respInfo");
        String acceptFlag = JDomUtils.getChildText(respInfo, "acceptFlag");
        String respCode = JDomUtils.getChildText(respInfo, "respCode");
        String respMsg = JDomUtils.getChildText(respInfo, "respMsg");
        // First level is acceptance in respInfo: "-1" rejects the request and reports its code and
        // message; any other value, including a missing flag, goes on to the business check.
        if ("-1".equals(acceptFlag)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，返回码为：%1$s,返回信息：%2$s", "BalanceImpl_0", "ebg-aqap-banks-smbcn-dc", new Object[0]),respCode,respMsg));
        }

        // Second level is the business result in resp. Only statusFlag "1" is success, and
        // respCode and respMsg are re-read from resp so the error shows the business-level reason.
        Element resp = JDomUtils.getChildElement(root, "resp");
        String statusFlag = JDomUtils.getChildText(resp, "statusFlag");
        respCode = JDomUtils.getChildText(resp, "respCode");
        respMsg = JDomUtils.getChildText(resp, "respMsg");
        if (!"1".equals(statusFlag)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，返回码为：%1$s,返回信息：%2$s", "BalanceImpl_0", "ebg-aqap-banks-smbcn-dc", new Object[0]),respCode,respMsg));
        }

        //当前余额
        String Balance = JDomUtils.getChildText(resp, "balance");
        //可用余额
        String Acc_balance = JDomUtils.getChildText(resp, "availablBalance");
        Element accPro = JDomUtils.getChildElement(resp, "accPro");
        String Account_num = JDomUtils.getChildText(accPro,"accNo");


        // Rejects a reply without an account number or with a different one, logging and throwing,
        // so a balance is never attached to the wrong account.
        if(Account_num==null || !rqst.getAcnt().getAccNo().equals(Account_num)){
            String resMsg = String.format(ResManager.loadKDString("余额查询失败，查询的账户%1$s和返回结果的账户%2$s不一致。", "BalanceImpl_1", "ebg-aqap-banks-smbcn-dc", new Object[0]),rqst.getAcnt().getAccNo(),Account_num);
            logger.error(resMsg );
            throw EBExceiptionUtil.serviceException(resMsg);
        }


        BalanceInfo balanceInfo = new BalanceInfo();
        BankAcnt bankAcnt = new BankAcnt();
        balanceInfo.setBankAcnt(bankAcnt);
        bankAcnt.setAccNo(Account_num);
        balanceInfo.setBankCurrency(rqst.getBankCurrency());
        // Amounts are parsed as exact decimals; a missing or non-numeric balance or
        // availablBalance makes the BigDecimal constructor throw.
        balanceInfo.setCurrentBalance(new BigDecimal(Balance));
        balanceInfo.setAvailableBalance(new BigDecimal(Acc_balance));
        // The timestamp is the moment of parsing; no bank-side time is read from the reply.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        // Replaces the account object set above with the request's own account, whose number the
        // earlier check guarantees is the same.
        balanceInfo.setBankAcnt(rqst.getAcnt());

        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    public String getDeveloper() {
        return "simon";
    }

    /**
     * Same business code that pack writes into the request.
     */
    public String getBizCode() {
        return "h2h.001.001";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("当日余额接口","BalanceImpl_2","ebg-aqap-banks-smbcn-dc",new Object[0]);
    }

    public boolean async() {
        return false;
    }
}
