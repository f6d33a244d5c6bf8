/*
 * Fetches transaction details for an account, currency and date range page by page, ten rows per
 * request, and turns each returned row into a detail record. pack builds the request under
 * interface code 00003020101A0007, using the current page as start. When TotRcrdCnt is at least
 * ten, parse clears the last-page flag and advances the page counter, so the next pack asks for
 * the following page. The same class serves current and historical detail queries, and recv passes
 * raw replies through Parser.parseRecvMsg first.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.utils.Constant;
import kd.ebg.aqap.banks.bcs.cmp.utils.Packer;
import kd.ebg.aqap.banks.bcs.cmp.utils.Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail , IHisDetail {

    @Override
    public String pack(BankDetailRequest request) {
        String accNo = request.getAcnt().getAccNo();//获取当前账号
        Element root = Packer.buildHead("00003020101A0007", Sequence.genSequence());
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "currency", request.getBankCurrency());

        // A non-empty testdate bank parameter replaces both the start and end date with that
        // single value, whatever range was requested.
        String TESTDATE = RequestContextUtils.getBankParameterValue("testdate");
        if (StringUtils.isEmpty(TESTDATE)) {
            JDomUtils.addChild(body, "startDate", request.getStartDate().format(Constant.dateFormat));
            JDomUtils.addChild(body, "endDate", request.getEndDate().format(Constant.dateFormat));
        } else {
            JDomUtils.addChild(body, "startDate", TESTDATE);
            JDomUtils.addChild(body, "endDate", TESTDATE);
        }
        // The page counter is shared with parse through the base class; a value of 0 is raised to
        // 1 so the first request asks for page 1.
        if (Integer.parseInt(getCurrentPage()) == 0) {
            setCurrentPage(1);
        }
        JDomUtils.addChild(body, "start", getCurrentPage());

        // Page size is fixed at ten, matching the threshold parse uses to decide whether another
        // page follows.
        JDomUtils.addChild(body, "size", "10");

        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String response) {

        // Defaults to last page, so any path that does not reach the threshold check below stops
        // paging.
        setLastPage(true);
        List<DetailInfo> detailInfos = new ArrayList<>();
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.parser(root);
        if (Constant.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {

            Element body = root.getChild("body");
            if (body != null && body.getChild("array") != null) {

                int total = Integer.parseInt(body.getChildTextTrim("TotRcrdCnt"));
                // Example: TotRcrdCnt 10 on page 1 marks more pages and sets the page to 2;
                // TotRcrdCnt 9 leaves the last-page flag set and the counter unchanged.
                if (total >= Integer.parseInt("10")) {
                    setLastPage(false);
                    setCurrentPage(Integer.parseInt(getCurrentPage()) + 1);
                }
                List<Element> dtoList = body.getChild("array").getChildren("dto");
                for (Element dto : dtoList) {
                    DetailInfo detail = new DetailInfo();
                    detail.setCurrency(dto.getChildTextTrim("currency"));            //币别
                    detail.setOppAccNo(dto.getChildTextTrim("oppAcctNo"));//对方账号
                    detail.setOppAccName(dto.getChildTextTrim("oppAcctName"));//对方户名
                    detail.setOppBankName(dto.getChildTextTrim("oppBankName"));//对方银行名称

                    detail.setAccName(dto.getChildTextTrim("acctName")); //本方户名
                    detail.setAccNo(dto.getChildTextTrim("acctNo"));//本方账号

                    // Read without trimming, unlike the other fields, so the serial number is kept
                    // exactly as sent for the receipt key.
                    String hostSerialNo = dto.getChildText("hostSerialNo");

                    String transferDate = dto.getChildTextTrim("trDate");//交易日期
                    String transferTime = dto.getChildTextTrim("trTime");//交易时间

                    // trTime is cut to its first six characters before being joined with trDate,
                    // so anything after those six is dropped; a trTime shorter than six characters
                    // throws.
                    LocalDateTime transferDateTime = LocalDateTime.parse(transferDate + transferTime.substring(0, 6), Constant.dateTimeFormat);
                    detail.setTransDate(transferDateTime.toLocalDate());
                    detail.setTransTime(transferDateTime);

                    BigDecimal amount = new BigDecimal(dto.getChildTextTrim("amt"));
                    String CDFlag = dto.getChildTextTrim("drcrFlag");//D-借 C-贷

                    // D fills the debit amount and C the credit amount, each with the other side
                    // set to zero; any other flag leaves both unset.
                    if (CDFlag.equalsIgnoreCase("D")) {            //支出
                        detail.setDebitAmount(amount);
                        detail.setCreditAmount(BigDecimal.ZERO);
                    } else if (CDFlag.equalsIgnoreCase("C")) {        //收入
                        detail.setDebitAmount(BigDecimal.ZERO);
                        detail.setCreditAmount(amount);
                    }
                    // The host serial number is the only key in this JSON, which serves both as
                    // the stored jsonMap and as input to the receipt number.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("innerNo", hostSerialNo);
                    // 生成反馈凭证号
                    String receiptNo = MatchRule.getInstance().getReceiptNo(bankDetailRequest.getAcnt().getAccNo(),
                            detail.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE), jsonObject.toJSONString());
                    // MatchRule derives the receipt number from the request account, the
                    // transaction date in yyyyMMdd form and that JSON.
                    detail.setReceiptNo(receiptNo);
                    detail.setJsonMap(jsonObject.toJSONString());
                    detail.setExplanation(dto.getChildTextTrim("summary")); //摘要
                    detail.setBalance(new BigDecimal(dto.getChildTextTrim("balance")));
                    detailInfos.add(detail);
                }
                return new EBBankDetailResponse(detailInfos);
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("本次明细查询异常，响应报文明细信息字段缺失！", "DetailImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]));
            }
        } else {
            // Failure replies are raised as a service exception carrying only the bank's message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败 :%s。", "DetailImpl_1", "ebg-aqap-banks-bcs-cmp", new Object[0]),bankResponse.getResponseMessage()));
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "00003020101A0007";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean isSupportPage() {
        // Declares paging support, in line with the page counter logic in pack and parse.
        return true;
    }

    @Override
    public String recv(InputStream inputStream) {
        return Parser.parseRecvMsg(super.recv(inputStream));
    }
}
