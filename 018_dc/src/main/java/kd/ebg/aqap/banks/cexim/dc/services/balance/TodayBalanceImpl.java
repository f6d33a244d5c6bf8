/*
 * Queries the current-day balance of a single account. pack logs in and builds the Transaction
 * XML, with a System_Head for getBizCode and a request holding only the first requested account,
 * the currency and a cash/exchange flag; any further accounts in the list are not sent. parse
 * unwraps the front-end and bank replies and throws if either fails or if the returned Cst_AccNo
 * differs from the first requested account. Otherwise it returns one BalanceInfo stamped with the
 * local time at parsing.
 */
package kd.ebg.aqap.banks.cexim.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.login.LoginUtils;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.JDomExtUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * @desc 当日余额
 **/
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        //登录
        LoginUtils.login();

        // Only index 0 is used, so an empty account list throws IndexOutOfBoundsException.
        BankAcnt acnt = bankBalanceRequest.getBankAcntList().get(0);

        //创建Transaction元素
        Element root = new Element("Transaction");
        //创建Transaction_Body子元素
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //创建System_Head元素
        Element header =  CommonPacker.createSystemHead(this.getBizCode());
        root.addContent(header);//添加到Transaction
        //创建Info_Com_Entity指令公共部分元素
        Element request = CommonPacker.packInfoComEntity();
        body.addContent(request);//添加到Transaction_Body

        //本方帐号
        JDomExtUtils.addChildCDData(request, "Cst_AccNo", acnt.getAccNo());

        //交易币种
        JDomExtUtils.addChildCDData(request, "CcyCd", bankBalanceRequest.getBankCurrency());
        //交易钞汇标识
        boolean isCNY = "156".equals(bankBalanceRequest.getBankCurrency());
        // The flag is "1" only when the currency is exactly "156", and "2" otherwise, including
        // null.
        JDomExtUtils.addChildCDData(request, "CshEx_Cd", isCNY ? "1" : "2");

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        //解析并获取前置机指令
        CEXIMDCBankResponse bankResponse = CommonParser.getFrontResponse(rspStr);
        if (!bankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "TodayBalanceImpl_0", "ebg-aqap-banks-cexim-dc"), bankResponse.getResponseCode() + bankResponse.getResponseMessage()));
        }
        // From here on rspStr is the inner bank message that the bank-level check and the XML
        // parse use.
        rspStr = bankResponse.getBankMsg();

        //解析并获取银行指令
        CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询余额银行返回失败。%s", "TodayBalanceImpl_1", "ebg-aqap-banks-cexim-dc"), bankResp.getResponseCode() + bankResp.getResponseMessage()));

        }
        //根据字符集转换成Element元素
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        //获取Element元素下Transaction_Body子元素
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        //获取Element元素下response子元素
        Element response = JDomExtUtils.getChildElement(body, "response");

        EBBankBalanceResponse rsp = new EBBankBalanceResponse();

        List<BankAcnt> acnts = bankBalanceRequest.getBankAcntList();
        BalanceInfo info = new BalanceInfo();
        // The entry always carries the first requested account, matching what pack sent.
        info.setBankAcnt(acnts.get(0));

        String accNo = JDomExtUtils.getChildText(response, "Cst_AccNo");
        String currency = JDomExtUtils.getChildText(response, "CcyCd");
        String accAvlBal = JDomExtUtils.getChildText(response, "Avl_Bal");
        String accBal = JDomExtUtils.getChildText(response, "Dep_AcBa");

        info.setBankCurrency(currency);
        // 请求账号 与 响应账号 不一致
        if (!acnts.get(0).getAccNo().equals(accNo)) {
            // A mismatch, including a missing Cst_AccNo, throws here and no balance is returned,
            // unlike the batch history query, which stores the error on the entry.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致；", "TodayBalanceImpl_2", "ebg-aqap-banks-cexim-dc"),
                    acnts.get(0).getAccNo(), accNo));
        }

        // The balance time is the clock when the reply is parsed, not a date taken from the reply.
        info.setBalanceDateTime(LocalDateTime.now());

        if (StringUtils.isEmpty(accAvlBal)) {
            // A missing or empty Avl_Bal becomes zero, while non-numeric text makes the BigDecimal
            // constructor throw NumberFormatException.
            info.setAvailableBalance(BigDecimal.valueOf(0));
        }
        else {
            info.setAvailableBalance(new BigDecimal(accAvlBal));
        }

        if (StringUtils.isEmpty(accBal)) {
            // Dep_AcBa follows the same rule: empty means zero, and non-numeric text throws.
            info.setCurrentBalance(BigDecimal.valueOf(0));
        }
        else {
            info.setCurrentBalance(new BigDecimal(accBal));
        }

        List<BalanceInfo> infos = new ArrayList<>(16);
        infos.add(info);
        rsp.setBalances(infos);

        return rsp;
    }


    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // pack places this code in System_Head.
        return "P1CMSER43";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额", "TodayBalanceImpl_4", "ebg-aqap-banks-cexim-dc");
    }
}
