package kd.ebg.aqap.banks.ccb.ccip.services.balance;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.aqap.banks.ccb.ccip.utils.PaymentUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 单账户当日余额查询 P1CMSER43, for the treasury (财资) accounts that the batch balance query
 * (P1CMSER18) leaves out.
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public boolean match(BankBalanceRequest request) {
        return PaymentUtils.isCaiziAcnt(request.getAcnt().getAccNo());
    }

    @Override
    public String pack(BankBalanceRequest request) {
        LoginUtils.login(logger);
        Element root = new Element("Transaction");
        root.addContent(CommonPacker.packCommonHeader("P1CMSER43", Sequence.genSequence()));
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element req = CommonPacker.packComEntity("00000886", Sequence.genSequence());
        JDomExtUtils.addChild(body, req);
        JDomExtUtils.addChildCDData(req, "Cst_AccNo", request.getAcnt().getAccNo());
        JDomExtUtils.addChildCDData(req, "CcyCd", request.getBankCurrency());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public String recv(InputStream inputStream) {
        CCBHCBankResponse front = CommonParser.getFrontResponse(super.recv(inputStream));
        if (!front.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "TodayBalanceImpl_0",
                    "ebg-aqap-banks-ccb-ccip", new Object[0]), front.getResponseCode(), front.getResponseMessage()));
        }
        return front.getBankMsg();
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String rspStr) {
        CCBHCBankResponse bank = CommonParser.getBankPreResponse(rspStr);
        if (!bank.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回失败。%s。", "TodayBalanceImpl_1",
                    "ebg-aqap-banks-ccb-ccip", new Object[0]), bank.getResponseCode() + bank.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element response = JDomExtUtils.getChildElement(JDomExtUtils.getChildElement(root, "Transaction_Body"), "response");
        String accNo = JDomExtUtils.getChildText(response, "Cst_AccNo");
        if (!request.getAcnt().getAccNo().equals(accNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致。", "TodayBalanceImpl_2",
                    "ebg-aqap-banks-ccb-ccip", new Object[0]), request.getAcnt().getAccNo(), accNo));
        }
        String avl = JDomExtUtils.getChildText(response, "Avl_Bal");
        String bal = JDomExtUtils.getChildText(response, "Dep_AcBa");
        BalanceInfo info = new BalanceInfo();
        info.setBankAcnt(request.getAcnt());
        info.setBankCurrency(request.getBankCurrency());
        info.setAvailableBalance(StringUtils.isEmpty(avl) ? BigDecimal.ZERO : new BigDecimal(avl));
        info.setCurrentBalance(StringUtils.isEmpty(bal) ? info.getAvailableBalance() : new BigDecimal(bal));
        info.setBalanceDateTime(LocalDateTime.now());
        return new EBBankBalanceResponse(Lists.newArrayList(info));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1CMSER43";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额查询", "TodayBalanceImpl_3", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
