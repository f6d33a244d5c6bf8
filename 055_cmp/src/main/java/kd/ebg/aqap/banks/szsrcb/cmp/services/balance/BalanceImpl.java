/*
 * Queries the real-time balance of one account (trade code CODE_BALANCE) over the framed TCP
 * exchange. pack builds the common head with a fresh sequence as req_no, adds account and currency
 * to the body and frames the XML with Common.createCommonMsg. recv strips the 12-character frame
 * head from the raw answer. parse then checks the head code and the returned account, and reads
 * both balances into a single BalanceInfo.
 */
package kd.ebg.aqap.banks.szsrcb.cmp.services.balance;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Common;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Constants;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Packer;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Real-time balance of one account, trade code 03020101A0008.
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest rqst) {
        // file_flag "0" means the whole answer comes back in the body, not in a file.
        Element ap = Packer.createCommonHead(Constants.CODE_BALANCE, Sequence.genSequence(), "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acctNo", rqst.getAcnt().getAccNo());
        JDomUtils.addChild(body, "currency", rqst.getBankCurrency());
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        // The frame length counts the "00" flag: an XML of 100 bytes in the charset becomes
        // "0000000102" + "00" + XML.
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse response = Common.parseBankResponse(ap.getChild("head"));
        // Any code but "0_0000" (succ_flag and ret_code) aborts with the bank's code and message
        // instead of returning an empty balance.
        if (!Constants.SUCCESS_CODE.equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，原因：%1$s,%2$s", "BalanceImpl_0", "ebg-aqap-banks-szsrcb-cmp", new Object[0]),
                    response.getResponseCode(), response.getResponseMessage()));
        }
        Element dto = ap.getChild("body").getChild("dto");
        // A missing dto or an answer for another account is rejected, so a balance is not booked
        // to an account other than the one requested.
        if (dto == null || !rqst.getAcnt().getAccNo().equals(dto.getChildTextTrim("acctNo"))) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的账号与请求账号不一致。", "BalanceImpl_1", "ebg-aqap-banks-szsrcb-cmp", new Object[0]));
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(rqst.getAcnt());
        balanceInfo.setBankCurrency(rqst.getBankCurrency());
        // The answer carries no balance time, so the local time of parsing is used.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        // The answer tag is spelled avaliableBal; an empty tag leaves that balance unset rather
        // than zero.
        String bookBal = dto.getChildTextTrim("bookBal");
        String availBal = dto.getChildTextTrim("avaliableBal");
        if (!StringUtils.isEmpty(bookBal)) {
            balanceInfo.setCurrentBalance(new BigDecimal(bookBal));
        }
        if (!StringUtils.isEmpty(availBal)) {
            balanceInfo.setAvailableBalance(new BigDecimal(availBal));
        }
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String recv(InputStream inputStream) {
        // super.recv reads the raw frame; parse must get XML only, so the length and flag are cut
        // off here.
        return Common.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_BALANCE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("实时余额", "BalanceImpl_2", "ebg-aqap-banks-szsrcb-cmp", new Object[0]);
    }
}
