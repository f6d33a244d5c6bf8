/*
 * Builds the P1CMSER43 request for one account's current-day balance and turns the single response
 * element into one BalanceInfo. pack signs in via LoginUtils. It then puts a common header and an
 * entity under a Transaction root; the entity holds the account as Cst_AccNo, the currency and a
 * cash or exchange code chosen from that currency. parse checks the bank status and requires the
 * returned Cst_AccNo to equal the requested one. It then reads Dep_AcBa and Avl_Bal and stamps the
 * result with the local time of parsing.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.common.CDBBankResponse;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonPacker;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonParser;
import kd.ebg.aqap.banks.cdb.ccip.helper.LoginUtils;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 当日余额查询 (P1CMSER43): one account's current and available balance.
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // Sign-in runs on every pack, before the packet is built.
        LoginUtils.getInstance().login();
        BankAcnt acnt = bankBalanceRequest.getAcnt();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader(getBizCode(), Sequence.genSequence());
        root.addContent(headr);
        // This element named request is the XML entity, not the BankBalanceRequest argument; it
        // gets its own Sequence number apart from the header's.
        Element request = CommonPacker.packComEntity("O0220001", Sequence.genSequence());
        body.addContent(request);
        JDomExtUtils.addChildCDData(request, "Cst_AccNo", acnt.getAccNo());
        JDomExtUtils.addChildCDData(request, "CcyCd", bankBalanceRequest.getBankCurrency());
        // Cash ("1") for the renminbi code 156, spot exchange ("2") for every other currency.
        JDomExtUtils.addChildCDData(request, "CshEx_Cd", "156".equals(bankBalanceRequest.getBankCurrency()) ? "1" : "2");
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        // The preprocessed text replaces rspStr, so the status check and the XML parse read the
        // same content.
        rspStr = CommonParser.preParse(rspStr);
        CDBBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回失败。%1$s %2$s。", "TodayBalanceImpl_0", "ebg-aqap-banks-cdb-ccip"),
                    bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        BankAcnt acnt = bankBalanceRequest.getAcnt();
        String accNo = JDomExtUtils.getChildText(response, "Cst_AccNo");
        // Unlike the history query, a missing Cst_AccNo also throws here, because equals with a
        // null argument is false.
        if (!acnt.getAccNo().equals(accNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致；", "TodayBalanceImpl_1", "ebg-aqap-banks-cdb-ccip"),
                    acnt.getAccNo(), accNo));
        }
        String avlBal = JDomExtUtils.getChildText(response, "Avl_Bal");
        String bal = JDomExtUtils.getChildText(response, "Dep_AcBa");
        BalanceInfo info = new BalanceInfo();
        info.setBankAcnt(acnt);
        // Currency comes only from the response, with no fallback to the request currency, so
        // whatever CcyCd holds is stored as returned.
        info.setBankCurrency(JDomExtUtils.getChildText(response, "CcyCd"));
        // No time is read from the reply; the balance is stamped with the server's local time when
        // parse runs.
        info.setBalanceDateTime(LocalDateTime.now());
        // Each balance defaults to zero on its own; available does not fall back to current as in
        // the history query, so Dep_AcBa 500 with no Avl_Bal gives current 500 and available 0.
        info.setAvailableBalance(StringUtils.isEmpty(avlBal) ? BigDecimal.ZERO : new BigDecimal(avlBal));
        info.setCurrentBalance(StringUtils.isEmpty(bal) ? BigDecimal.ZERO : new BigDecimal(bal));
        // The list always holds exactly one entry for the one account queried.
        List<BalanceInfo> infos = new ArrayList<>(1);
        infos.add(info);
        EBBankBalanceResponse rsp = new EBBankBalanceResponse();
        rsp.setBalances(infos);
        return rsp;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Transaction code that pack writes into the common header.
        return "P1CMSER43";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额查询", "TodayBalanceImpl_2", "ebg-aqap-banks-cdb-ccip");
    }
}
