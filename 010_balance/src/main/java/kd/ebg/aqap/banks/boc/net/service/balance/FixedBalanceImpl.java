/*
 * Queries the balance of one fixed-term account through the b2e0130 transaction. pack builds an
 * XML request that carries the requested account number and the token from a LoginAccess. parse
 * reads the reply and passes its outer response code to a LoginAccess. It then checks both the
 * outer code and each record's code, and returns at most one BalanceInfo for the requested
 * account. match limits this implementation to accounts that BankPropertyConfig flags as fixed.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class FixedBalanceImpl extends AbstractBalanceImpl implements IBalance {

    public FixedBalanceImpl() {
    }


    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        String accno = bankBalanceRequest.getAcnt().getAccNo();
        // The LoginAccess is released in the finally block, so it is handed back even when
        // building the XML throws; an exception from the release itself is swallowed so it cannot
        // replace the packed message or the original error.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            // The code given to the header is the same value getBizCode returns, and the element
            // names below carry the same code.
            Element root = Packer.getHeader(token, "b2e0130");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0130-rq");
            // transtype is always sent as an empty element.
            JDomUtils.addChild(trn, "transtype", "");
            Element rq = JDomUtils.addChild(trn, "b2e0130-rq");

            Element account = JDomUtils.addChild(rq, "account");
            JDomUtils.addChild(account, "actacn", accno);

            // Serialized with the request context's charset, which parse also uses to decode the
            // reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e) {
            }
        }
    }




    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0130-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer code goes to checkTokenValid before the success test, so failing codes reach
        // the login state too; this release is not guarded, so an exception from it propagates.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            la.checkTokenValid(rspcod);
        } finally {
            la.unavailableRelease();
        }
        // Any outer code other than B001, compared ignoring case, aborts the query; a missing code
        // also fails this test, and the message joins code and text with no separator.
        if(!"B001".equalsIgnoreCase(rspcod)){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询定期户余额失败，外层响应码:%s。","FixedBalanceImpl_4","ebg-aqap-banks-boc-net"), rspcod + rspmsg));
        }
        List<Element> list = trn.getChildren("b2e0130-rs");
        int size = list.size();
        // Capacity one because the loop stops at the first record for the requested account, so
        // the result holds one entry or, when nothing matches, none.
        List<BalanceInfo> balances = new ArrayList<>(1);
        try {
            for (int i = 0; i < size; i++) {
                Element rs = list.get(i);
                String accno = rs.getChildTextTrim("actacn");
                // Records for other accounts are skipped; a record without actacn throws a
                // NullPointerException here, which the catch below turns into the parsing error.
                if (!accno.equalsIgnoreCase(bankBalanceRequest.getAcnt().getAccNo()))
                    continue;

                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                // Thrown inside the try, so the catch below rewraps this failure as the generic
                // parsing exception with it as the cause.
                if(!"B001".equalsIgnoreCase(another_rspcod)){
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询定期户余额失败，内层响应码:%s。","FixedBalanceImpl_5","ebg-aqap-banks-boc-net"), another_rspcod + another_rspmsg));
                }

                String txnamt = rs.getChildTextTrim("txnamt");
                String useablequota = rs.getChildTextTrim("useablequota");
                String trncur = rs.getChildTextTrim("trncur");

                BalanceInfo balanceInfo = new BalanceInfo();


                BankAcnt bankAcnt = new BankAcnt();

                balanceInfo.setBankAcnt(bankAcnt);
                bankAcnt.setAccNo(accno);
                balances.add(balanceInfo);

                // The currency comes from the bank's trncur, not from the request.
                balanceInfo.setBankCurrency(trncur);
                // txnamt must be a plain decimal string such as 1234.56; anything else makes
                // BigDecimal throw, which ends in the parsing exception.
                balanceInfo.setCurrentBalance(new BigDecimal(txnamt));
                // Available balance stays unset when useablequota is absent or empty, while the
                // current balance is always filled.
                if (StringUtils.isNotEmpty(useablequota)) {
                    balanceInfo.setAvailableBalance(new BigDecimal(useablequota));
                }
                break;
            }

        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("定期户余额解析异常。","FixedBalanceImpl_2","ebg-aqap-banks-boc-net"), e);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(BankBalanceRequest bankBalanceRequest) {
        return BankPropertyConfig.isFixedAcnt(bankBalanceRequest.getAcnt().getAccNo());
    }

    @Override
    public String getDeveloper() {
        return "jd";
    }

    @Override
    public String getBizCode() {
        return "b2e0130";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("定期户余额","FixedBalanceImpl_3","ebg-aqap-banks-boc-net");
    }

}
