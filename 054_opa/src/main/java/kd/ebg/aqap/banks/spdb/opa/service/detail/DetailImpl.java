/*
 * Fetches account transaction details with the EYC4 transaction, page by page, for both current
 * and historical queries through the same commonDetail loop. commonDetail resets a begin-number
 * counter and a last-page flag held in inherited instance state, then calls doBiz repeatedly and
 * gathers the detail lists it returns. pack reads that counter as beginNumber, and parse sets the
 * last-page flag from the reply's total count, so all three share that state during one query.
 * Each list entry becomes a DetailInfo with its debit or credit side, a parsed timestamp and a
 * receipt number made unique within one page.
 */
package kd.ebg.aqap.banks.spdb.opa.service.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.opa.constants.Constants;
import kd.ebg.aqap.banks.spdb.opa.service.Check;
import kd.ebg.aqap.banks.spdb.opa.service.Packer;
import kd.ebg.aqap.banks.spdb.opa.service.ParserRsp;
import kd.ebg.aqap.banks.spdb.opa.service.Signature;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.springframework.util.CollectionUtils;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * 该方法比较关键,完成了:
     * 1: 分页逻辑
     * 2: 调用 doBiz 方法
     *
     * @param request 明细报文请求
     * @return 明细解析后的结果
     */
    public EBBankDetailResponse commonDetail(BankDetailRequest request) {
        List<DetailInfo> result = new ArrayList<>(1);
        // The counter starts at begin number 1, and the last-page flag is cleared so that a flag
        // left over from a previous query on this instance cannot end the loop at once.
        setCurrentPage("1");
        boolean isLastPage = false;
        setLastPage(false);
        while (!isLastPage) {
            EBBankDetailResponse detailResponse = doBiz(request);
            // A page whose detail list is empty stops the loop even if the last-page flag is still
            // false. A null response or null list adds nothing, but the counter still advances.
            if (Objects.nonNull(detailResponse) && Objects.nonNull(detailResponse.getDetails())) {
                if (CollectionUtils.isEmpty(detailResponse.getDetails())) {
                    break;
                }
                result.addAll(detailResponse.getDetails());
            }
            // The counter advances by Constants.QUERY_NUMBER after each page. The loop ends once
            // parse has marked the page just fetched as the last one.
            int nextTag = Integer.parseInt(getCurrentPage());
            nextTag += Constants.QUERY_NUMBER;
            setCurrentPage(nextTag);
            isLastPage = isLastPage();
        }
        return new EBBankDetailResponse(result);
    }

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return commonDetail(request);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return commonDetail(request);
    }

    @Override
    public String pack(BankDetailRequest request) {

        // The begin number comes from the counter that commonDetail maintains, so each page
        // request carries that counter's current value.
        return packDetail(request, getCurrentPage());
    }



    private String packDetail(BankDetailRequest request, String pageTag) {
        Element body = new Element("body");
        String accNo = request.getAcnt().getAccNo();
        // Both dates go out through BASIC_ISO_DATE as year, month and day digits with no
        // separators.
        String beginDate = request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String endDate = request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        //主要业务区
        JDomUtils.addChild(body, "unfSocCrdtNo", RequestContextUtils.getBankParameterValue("unfSocCrdtNo"));//统一社会信用码
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "beginDate", beginDate);
        JDomUtils.addChild(body, "endDate", endDate);
        JDomUtils.addChild(body, "queryNumber", "20");//每次查询的笔数
        JDomUtils.addChild(body, "beginNumber", pageTag);//查询起始笔数
        return Packer.packToReqMsg(Constants.TransCode.DETAILS_EYC4, body);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        return new EBBankDetailResponse(parseDetail(request, responseStr));
    }

    private List<DetailInfo> parseDetail(BankDetailRequest rqst, String rspStr) {

        BankResponse rsp = ParserRsp.parseRsp(rspStr);
        BankAcnt reqAcnt = rqst.getAcnt();
        // Code EGG0521 is treated as the normal end of the query and yields an empty list, which
        // stops the commonDetail loop. Any other non-success code throws with its code and
        // message.
        if (!Constants.RETURN_CODE_SUCC.equals(rsp.getResponseCode())) {
            if ("EGG0521".equals(rsp.getResponseCode())) {
                log.info("查询交易明细返回响应码EGG0521, 本次查询结束.");
                return new ArrayList<>();
            }
            String errorMsg = String.format(ResManager.loadKDString("明细查询失败 :%s", "DetailImpl_8", "ebg-aqap-banks-spdb-opa", new Object[0]), StringUtils.catWithSpace(new String[]{rsp.getResponseCode(), rsp.getResponseMessage()}));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        String Charset = RequestContextUtils.getCharset();
        Element body = JDomUtils.string2Root(rspData, Charset);

        // The total is read from totalNumber first and falls back to the required totalCount
        // element. Non-numeric text throws NumberFormatException.
        String totalCount = JDomUtils.getChildText(body, "totalNumber");
        if (StringUtils.isEmpty(totalCount)) {
            totalCount = ParserUtils.getUnNullElementTextValue(body, "totalCount", ResManager.loadKDString("交易总笔数", "DetailImpl_1", "ebg-aqap-banks-spdb-opa", new Object[0]));
        }
        int total = Integer.parseInt(totalCount);
        // The flag is decided from the begin number just requested. It is set when that number has
        // reached the total or when the total is below the page step. For example, begin 1 with
        // total 1 gives 1 >= 1, so only one page is fetched.
        int nextPageTag = Integer.parseInt(getCurrentPage());
        setLastPage(nextPageTag >= total || total < Constants.QUERY_NUMBER);

        // The response-level currency is applied to every entry. acctNo here is only logged,
        // because entries are always tied to the requested account.
        String acctNo = body.getChildText("acctNo");//账号
        String currency = body.getChildText("currency");//币种
        log.info("本次请求帐号:" + reqAcnt.getAccNo());
        log.info("交易总笔数:" + totalCount);
        log.info("帐号:" + acctNo);
        log.info("帐户币种:" + currency);
        Element lists = Check.checkNoNullChildElement(body, "lists");
        List children = lists.getChildren();
        int count = children.size();
        log.info("lists包含的子节点数:" + count);
        List<DetailInfo> details = new ArrayList<>();
        // countMap lives for one page only, so a receipt number repeated on different pages gets
        // no suffix.
        Map<String, Integer> countMap = new HashMap<>();
        for (int i = 0; i < count; i++) {
            Element element = (Element) children.get(i);
            DetailInfo detail = parseDetail(element, reqAcnt, currency, countMap);
            // An entry with an unknown debit/credit flag comes back null and is dropped here.
            if (null != detail) {
                details.add(detail);
            }
        }
        return details;
    }

    /**
     * Maps one list entry to a DetailInfo, or returns null when tranFlag is neither "0" nor "1".
     * txAmount, tranFlag, transDate and transTime are read through ParserUtils as required values,
     * and every other field may be null.
     */
    private DetailInfo parseDetail(Element element, BankAcnt acnt, String currency, Map<String, Integer> countMap) {
        String voucherNo = element.getChildText("voucherNo");//凭证号
        String seqNo = element.getChildText("seqNo");
        String seqNum = element.getChildText("seqNum");
        String txAmount = ParserUtils.getUnNullElementTextValue(element, "txAmount", ResManager.loadKDString("交易金额", "DetailImpl_2", "ebg-aqap-banks-spdb-opa", new Object[0]));//交易金额
        String balance = element.getChildText("balance");//账户余额
        String tranFlag = ParserUtils.getUnNullElementTextValue(element, "tranFlag", ResManager.loadKDString("借贷标志", "DetailImpl_3", "ebg-aqap-banks-spdb-opa", new Object[0]));//借贷标志 0借1贷
        String transDate = ParserUtils.getUnNullElementTextValue(element, "transDate", ResManager.loadKDString("交易日期", "DetailImpl_4", "ebg-aqap-banks-spdb-opa", new Object[0]));//交易日期
        String transTime = ParserUtils.getUnNullElementTextValue(element, "transTime", ResManager.loadKDString("交易时间", "DetailImpl_5", "ebg-aqap-banks-spdb-opa", new Object[0]));//交易时间
        String note = element.getChildText("note");//备注
        String remark = element.getChildText("remark");//摘要代码
        String payeeBankNo = element.getChildText("payeeBankNo");//对方行号
        String payeeBankName = element.getChildText("payeeBankName");//对方行名
        String payeeAcctNo = element.getChildText("payeeAcctNo");//对方帐号
        String payeeName = element.getChildText("payeeName");//对方户名
        log.info("凭证号：" + voucherNo);
        log.info("交易流水号：" + seqNo);
        log.info("交易金额：" + txAmount);
        log.info("帐户余额：" + balance);
        log.info("借贷标志：" + tranFlag);
        log.info("交易日期：" + transDate);
        log.info("交易时间：" + transTime);
        log.info("备注：" + note);
        log.info("摘要代码：" + remark);
        log.info("对方行号：" + payeeBankNo);
        log.info("对方行名：" + payeeBankName);
        log.info("对方帐号：" + payeeAcctNo);
        log.info("对方户名：" + payeeName);
        log.info("******\r\n");
        DetailInfo detail = new DetailInfo();
        detail.setAccName(acnt.getAccName());//户名
        detail.setAccNo(acnt.getAccNo());//帐号
        detail.setBankName(acnt.getBankName());//银行名称
        // When the note contains the marker _KD_, the id returned by BizNoUtil.getId is stored as
        // both kdFlag and payBankDetailSeqID. The note is then replaced by BizNoUtil.getMsg's
        // result before it is used for useCn and explanation.
        int index = note == null ? -1 : note.indexOf("_KD_");
        if (!StringUtils.isEmpty(note) && index != -1) {
            String bankDetailSeqId = BizNoUtil.getId(note);
            note = BizNoUtil.getMsg(note);
            detail.setKdFlag(bankDetailSeqId);
            detail.setPayBankDetailSeqID(bankDetailSeqId);
        }
        detail.setUseCn(note);//帐号用途(中文）备注
        detail.setCurrency(currency);//币种
        // The explanation prefers a non-blank note, then a non-blank remark, and otherwise uses
        // the localized placeholder text.
        if (note != null && !StringUtils.isEmpty(note.trim())) {
            detail.setExplanation(note);//银行流水摘要
        } else if (remark != null && !StringUtils.isEmpty(remark.trim())) {
            detail.setExplanation(remark);
        } else {
            detail.setExplanation(ResManager.loadKDString("(空)", "DetailImpl_6", "ebg-aqap-banks-spdb-opa", new Object[0]));
        }
        BigDecimal currBal = convert(balance);
        if (null != currBal) {
            detail.setBalance(currBal);//帐户余额
        }
        BigDecimal amount = convert(txAmount);

        // Flag "0" fills the debit side and zeroes credit, and "1" does the reverse. Both branches
        // use the same converted txAmount.
        if ("0".equals(tranFlag))//0借1贷
        {
            detail.setCreditAmount(new BigDecimal("0.00"));
            detail.setDebitAmount(amount);
        } else if ("1".equals(tranFlag)) {
            detail.setCreditAmount(amount);
            detail.setDebitAmount(new BigDecimal("0.00"));
        } else {
            log.info("返回未知的'借贷标志':" + tranFlag + ", 本条校验明细不处理, 请人工核实.");
            return null;
        }

        // The time is fixed to six characters, padded with "0", so that date plus time parses as
        // yyyyMMddHHmmss. A malformed date or time throws DateTimeParseException.
        transTime = StringLength.fixed(transTime, "0", 6, false);
        detail.setTransTime(LocalDateTime.parse(transDate + transTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));//交易时间
        detail.setTransDate(LocalDate.parse(transDate, DateTimeFormatter.BASIC_ISO_DATE));
        detail.setOppAccName(payeeName);//对方户名
        detail.setOppAccNo(payeeAcctNo);//对方帐号
        detail.setOppBankName(payeeBankName);//对方开户行名
        detail.setBankDetailNo(seqNo);//交易流水号

        // The structured JSON of the raw entry is stored on the detail and also feeds the
        // receipt-number lookup.
        String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
        detail.setJsonMap(jsonStr);

        String accNo = acnt.getAccNo();
        String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);
        // Duplicates within a page get a four-digit suffix. The first occurrence keeps the plain
        // number and records count 0, the second becomes number-0001, and the third becomes
        // number-0002.
        if (countMap.containsKey(receiptNo)) {
            int count = countMap.get(receiptNo) + 1;
            countMap.put(receiptNo, count);
            receiptNo = receiptNo + "-" + String.format("%04d", count);
        } else {
            countMap.put(receiptNo, 0);
        }
        detail.setReceiptNo(receiptNo);
        return detail;
    }

    /**
     * Null or empty text gives null, so the balance stays unset. Non-numeric text throws
     * NumberFormatException.
     */
    private BigDecimal convert(String str) {
        if (!StringUtils.isEmpty(str)) {
            return new BigDecimal(str);
        }
        return null;
    }

    @Override
    public String getDeveloper() {
        return "dev_author";
    }

    @Override
    public String getBizCode() {
        // The business code here is the raw transaction-code constant, not a localized label.
        return Constants.TransCode.DETAILS_EYC4;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当前帐户明细(EYC4)", "DetailImpl_7", "ebg-aqap-banks-spdb-opa", new Object[0]);
    }


}
