/*
 * Queries the current balance of a cash-pool account with the bank's GetAccInfo message and maps
 * the single NTQACINFZ reply block to one BalanceInfo. pack still requires the account's agreement
 * number and subsidiary sequence from BankBusinessConfig, but sends only the branch code from
 * CMBStore and the account number. parse checks the reply head and derives the current and
 * available balances from the reply amounts. It rejects the result if the currency in the reply
 * differs from the one requested.
 */
package kd.ebg.aqap.banks.cmb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/*
直联-现金池实时余额
 */
public class CashPoolTodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    /**
     * Instance logger used by parse to record the amounts read from the reply.
     */
    EBGLogger log = EBGLogger.getInstance().getLogger(CashPoolTodayBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {

        BankAcnt acnt = bankBalanceRequest.getAcnt();
        String accNo = acnt.getAccNo();
        String crpseq = BankBusinessConfig.getCRPSEQ(accNo);
        String crscod = BankBusinessConfig.getCRSCOD(accNo);
        // Empty agreement values stop the query here, even though the body packed below carries
        // only the branch and account numbers.
        if (StringUtils.isEmpty(crpseq) || StringUtils.isEmpty(crscod)) {
            String errorMsg = String.format(ResManager.loadKDString("虚拟现金池余额查询失败！出错原因为:协议编号[%1$s]或子公司协议序号[%2$s]为空。", "CashPoolTodayBalanceImpl_10", "ebg-aqap-banks-cmb-dc", new Object[0]), crscod, crpseq);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        // The branch code is resolved for each account through CMBStore and sent as BBKNBR.
        String branchNo = CMBStore.getInstance().getAreaCode(acnt);

        Element root = CMB_DC_Packer.packRoot("GetAccInfo");
        Element sdkacinfx = JDomUtils.addChild(root, "SDKACINFX");
        JDomUtils.addChild(sdkacinfx, "BBKNBR", branchNo);
        JDomUtils.addChild(sdkacinfx, "ACCNBR", accNo);

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);

    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        // A head code other than "0" is raised with the bank's code and message, and no balance is
        // built.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("虚拟现金池余额查询失败！招行响应码:%1$s;出错原因为:%2$s。", "CashPoolTodayBalanceImpl_11", "ebg-aqap-banks-cmb-dc", new Object[0]), headRsp.getResponseCode(), headRsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);

        }

        // Only the first NTQACINFZ child is read. A reply without one makes the getChildTextTrim
        // calls below fail with a NullPointerException.
        Element ntqacinfz = root.getChild("NTQACINFZ");
        String accNo = ntqacinfz.getChildTextTrim("ACCNBR");
        String balance = ntqacinfz.getChildTextTrim("ONLBLV");//当前余额
        String usableBalance = ntqacinfz.getChildTextTrim("AVLBLV");//可用余额
        String currType = ntqacinfz.getChildTextTrim("CCYNBR");// 币种
        // ACCBLV supplies the current balance and is part of the available balance below; ONLBLV
        // is read only for logging.
        String accBalance = ntqacinfz.getChildTextTrim("ACCBLV");
        String intcod = ntqacinfz.getChildText("INTCOD");  //计息方式
        List<BalanceInfo> balances = new ArrayList<BalanceInfo>(1);
        BalanceInfo balanceInfo = new BalanceInfo();
        balances.add(balanceInfo);
        log.info("解析到招行返回的'上日余额'为" + accBalance);
        // The last-day available balance is always set to zero rather than read from the reply.
        balanceInfo.setLastDayAvlBalance(new BigDecimal("0.0"));
        log.info("解析到招行返回的'当前余额'为" + balance);
        balanceInfo.setCurrentBalance(new BigDecimal(accBalance));

        log.info("解析到招行返回的'可用余额'为" + usableBalance);
        //INTCOD为S时，可用余额只取ACCBLV
        if ("S".equalsIgnoreCase(intcod)) {
            balanceInfo.setAvailableBalance(new BigDecimal(accBalance));
        } else {
            // For any other INTCOD, including a missing one, AVLBLV and ACCBLV are summed; for
            // example, 100.00 plus 50.00 gives 150.00.
            balanceInfo.setAvailableBalance(new BigDecimal(usableBalance).add(new BigDecimal(accBalance)));
        }


        // A fresh BankAcnt holding only the reply's account number is attached, not the request's
        // account object.
        BankAcnt bankAcnt = new BankAcnt();
        balanceInfo.setBankAcnt(bankAcnt);
        balanceInfo.setBankCurrency(currType);
        // The reply carries no timestamp, so the balance is stamped with the local clock time at
        // parsing.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        bankAcnt.setAccNo(accNo);
        // The currency check ignores case. A mismatch discards the built result and asks the user
        // to query with the account's actual currency, with both currencies shown by name through
        // CurrencyUtils.
        if (!request.getBankCurrency().equalsIgnoreCase(currType)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询币种(%1$s)与账户实际币种不符，请以'%2$s'作为余额查询的条件", "CashPoolTodayBalanceImpl_12", "ebg-aqap-banks-cmb-dc", new Object[0]), CurrencyUtils.getCurrencyName(request.getBankCurrency()), CurrencyUtils.getCurrencyName(currType)));
        }
        return new EBBankBalanceResponse(balances);

    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("李明", "CashPoolTodayBalanceImpl_8", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    @Override
    public String getBizCode() {
        // Same name as the root element built in pack.
        return "GetAccInfo";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("现金池账户额度积数查询", "CashPoolTodayBalanceImpl_9", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }
}
