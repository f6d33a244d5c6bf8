/*
 * Queries the bank for an account's historical daily balances over a date range and turns the
 * reply into balance records. pack builds an XML request with the account number and start and end
 * dates under interface code 0000304T012A0016, which getBizCode also returns. recv passes the raw
 * reply through Parser.parseRecvMsg. parse checks the return code and builds one record from each
 * dto element whose acctNo matches the request account, using the balance as both current and
 * available balance, dated at the start of its accounting day.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.balance;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.utils.Constant;
import kd.ebg.aqap.banks.bcs.cmp.utils.Packer;
import kd.ebg.aqap.banks.bcs.cmp.utils.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 历史余额，余额查询的扩展实现
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    /**
     * 接收报文，解析返回报文
     */
    @Override
    public String recv(InputStream inputStream) {
        // Runs the raw reply read by the base class through Parser.parseRecvMsg, so parse receives
        // the result of that step rather than the transport message.
        return Parser.parseRecvMsg(super.recv(inputStream));
    }

    /**
     * 打包，返回请求报文
     */
    @Override
    public String pack(BankBalanceRequest rqst) {

        String accNo = rqst.getAcnt().getAccNo();//获取当前账号
        // The header carries the same interface code that getBizCode returns, plus a freshly
        // generated sequence number for this request.
        Element root = Packer.buildHead("0000304T012A0016", Sequence.genSequence());
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "acno", accNo);

        // Both dates come from the request and are formatted with Constant.dateFormat, so the
        // whole range goes out in one message with no paging fields.
        JDomUtils.addChild(body, "startDate", rqst.getStartDate().format(Constant.dateFormat));
        JDomUtils.addChild(body, "endDate", rqst.getEndDate().format(Constant.dateFormat));
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());

        return Packer.buildCommonMsg(xmlStr);
    }

    /**
     * 解析返回报文
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.parser(root);
        // Any return code other than Constant.SUCCESS_CODE is logged and raised as a service
        // exception carrying the bank's code and message, so no partial result is returned.
        if (!Constant.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            String resMsg = String.format(ResManager.loadKDString("本次余额查询异常，异常返回码：%1$s，异常信息：%2$s。", "HisBalanceImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            logger.error(resMsg);
            throw EBExceiptionUtil.serviceException(resMsg);
        }
        Element body = root.getChild("body");
        List<BalanceInfo> hisBalanceInfos = new LinkedList<>();
        // A successful reply without body or array is raised as an error in the else branch,
        // whereas an array with no matching dto yields an empty list.
        if (body != null && body.getChild("array") != null) {

            List<Element> dtoList = body.getChild("array").getChildren("dto");
            for (Element dto : dtoList) {
                String acctNo = dto.getChildTextTrim("acctNo");
                String acDate = dto.getChildTextTrim("acDate");
                String balance = dto.getChildTextTrim("balance");
                // Rows for other accounts, or rows without acctNo, are skipped.
                if (acctNo != null && acctNo.equals(rqst.getAcnt().getAccNo())) {//只取当前账号的余额
                    BalanceInfo balanceInfo = new BalanceInfo();
                    balanceInfo.setBankAcnt(rqst.getAcnt());
                    balanceInfo.setBankCurrency(rqst.getBankCurrency());
                    // The single balance field fills both current and available balance; a missing
                    // or non-numeric value makes the BigDecimal constructor throw.
                    balanceInfo.setCurrentBalance(new BigDecimal(balance));
                    balanceInfo.setAvailableBalance(new BigDecimal(balance));
                    // Six zeros are appended so the day-only acDate fills the time part of
                    // Constant.dateTimeFormat, giving the start of that day as the balance time.
                    balanceInfo.setBalanceDateTime(LocalDateTime.parse(acDate + "000000", Constant.dateTimeFormat));
                    hisBalanceInfos.add(balanceInfo);
                }
            }

            return new EBBankBalanceResponse(hisBalanceInfos);
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额查询异常，响应报文中缺少余额信息。", "HisBalanceImpl_1", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        }
    }

    @Override
    public LocalDate limitDate() {
        // Returns the date 29 days before the current system date.
        return LocalDate.now().minusDays(29L);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 填写银企联接口代码
     */
    @Override
    public String getBizCode() {
        return "0000304T012A0016";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

}
