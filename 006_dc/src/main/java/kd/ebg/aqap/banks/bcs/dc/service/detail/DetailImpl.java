/*
 * Fetches an account's transactions for a date range and maps each bank record to a DetailInfo.
 * pack puts the account, currency and dates into the common XML head. parse checks the head code,
 * reads the record and field counts, takes the record text from the reply or from a downloaded
 * file, and hands it to Records.read, which yields one map of field name to value per record.
 * toDetail then fills each DetailInfo, including a receipt number obtained from MatchRule.
 */
package kd.ebg.aqap.banks.bcs.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bcs.dc.service.proxy.FileDownLoadUtil;
import kd.ebg.aqap.banks.bcs.dc.util.Constants;
import kd.ebg.aqap.banks.bcs.dc.util.Packer;
import kd.ebg.aqap.banks.bcs.dc.util.Parser;
import kd.ebg.aqap.banks.bcs.dc.util.Records;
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

/**
 * 账户交易明细查询 (200110), today's and history details. The records come in serial_record, or,
 * when the head's file_flag is "1", in a file fetched through the front proxy (FileDownLoadUtil).
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * DATE formats the request dates and reads TR_ACDT. DATE_TIME reads TR_ACDT and TR_TIME joined
     * together, so a time of "093015" after the date gives 09:30:15.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    @Override
    public String pack(BankDetailRequest request) {
        // Each detail request gets a new sequence as its serial.
        Element root = Packer.createCommonHead(Constants.DETAIL, Sequence.genSequence(), "0");
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());
        // The bank login's TESTDATE, when set, replaces both dates (test servers run on their own date).
        String testDate = RequestContextUtils.getBankParameterValue("TESTDATE");
        if (StringUtils.isEmpty(testDate)) {
            JDomUtils.addChild(body, "start_date", request.getStartDate().format(DATE));
            JDomUtils.addChild(body, "end_date", request.getEndDate().format(DATE));
        } else {
            JDomUtils.addChild(body, "start_date", testDate);
            JDomUtils.addChild(body, "end_date", testDate);
        }
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.CHARSET);
        return Packer.packRequestMsg(Constants.DETAIL, xml);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        BankResponse bankResponse = Parser.parserCommonHead(response);
        if (!Constants.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败，银行返回：%1$s %2$s。", "DetailImpl_0", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }
        Element root = Parser.parseRootElement(response);
        Element head = root.getChild("head");
        Element body = root.getChild("body");
        List<DetailInfo> details = new ArrayList<>(16);
        String recordNum = body == null ? null : body.getChildTextTrim("record_num");
        String fieldNum = body == null ? null : body.getChildTextTrim("field_num");
        // Missing counts, or a record count of zero or less, mean no records: the result is an
        // empty response, not an error. A non-numeric count makes parseInt throw.
        if (StringUtils.isEmpty(recordNum) || StringUtils.isEmpty(fieldNum) || Integer.parseInt(recordNum) <= 0) {
            return new EBBankDetailResponse(details);
        }
        String content;
        // A file_flag of "1" means the records are in a file named in the body and fetched through
        // the front proxy; otherwise they sit in serial_record. Either text is then read by the
        // same Records.read call, using the counts from the body.
        if ("1".equals(head.getChildTextTrim("file_flag"))) {
            content = new FileDownLoadUtil().doBiz(body.getChildTextTrim("file_name"));
        } else {
            content = body.getChildTextTrim("serial_record");
        }
        // The requested account is used only for receipt matching; each detail's own account
        // number comes from the record's ACNO.
        String accNo = request.getAcnt().getAccNo();
        for (Map<String, String> record : Records.read(content, Integer.parseInt(recordNum), Integer.parseInt(fieldNum))) {
            details.add(toDetail(accNo, record));
        }
        return new EBBankDetailResponse(details);
    }

    /**
     * Maps one record by its upper-case field names, where a missing field gives null. TR_ACDT,
     * AMT and BALANCE must be present and parseable, or the whole parse fails.
     */
    private DetailInfo toDetail(String accNo, Map<String, String> record) {
        DetailInfo detail = new DetailInfo();
        detail.setAccNo(record.get("ACNO"));
        detail.setAccName(record.get("ACNAME"));
        detail.setCurrency(record.get("CUR_CODE"));
        detail.setOppAccNo(record.get("OPP_ACNO"));
        detail.setOppAccName(record.get("OPP_ACNAME"));
        detail.setOppBankName(record.get("OPP_BANK"));
        String date = record.get("TR_ACDT");
        // An empty TR_TIME counts as midnight, so a record with a date alone still parses.
        String time = StringUtils.isEmpty(record.get("TR_TIME")) ? "000000" : record.get("TR_TIME");
        LocalDateTime transTime = LocalDateTime.parse(date + time, DATE_TIME);
        detail.setTransDate(transTime.toLocalDate());
        detail.setTransTime(transTime);
        BigDecimal amount = new BigDecimal(record.get("AMT"));
        // A CD_FLAG of "D", in either case, is a debit. Any other value, including a missing one,
        // is a credit, and the unused side is set to zero rather than left null.
        if ("D".equalsIgnoreCase(record.get("CD_FLAG"))) {
            detail.setDebitAmount(amount);
            detail.setCreditAmount(BigDecimal.ZERO);
        } else {
            detail.setDebitAmount(BigDecimal.ZERO);
            detail.setCreditAmount(amount);
        }
        detail.setBalance(new BigDecimal(record.get("BALANCE")));
        // The bank business configuration says whether the explanation is the postscript or the summary.
        detail.setExplanation(BankBusinessConfig.isPostscript2Exp() ? record.get("POSTSCRIPT") : record.get("SUMMARY"));
        // The bank date and host serial are kept as JSON on the detail, and that same JSON text
        // goes to MatchRule together with the requested account and the date as yyyyMMdd.
        JSONObject json = new JSONObject();
        json.put("TR_ACDT", date);
        json.put("HOST_SERIAL_NO", record.get("HOST_SERIAL_NO"));
        detail.setJsonMap(json.toJSONString());
        detail.setReceiptNo(MatchRule.getInstance().getReceiptNo(accNo, LocalDate.parse(date, DATE).format(DATE), json.toJSONString()));
        return detail;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The transaction code doubles as the bizCode.
        return Constants.DETAIL;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户交易明细查询", "DetailImpl_1", "ebg-aqap-banks-bcs-dc", new Object[0]);
    }
}
