/*
 * Queries one account's transaction details (200110) over a date range and splits the bank's
 * delimited serial_record into DetailInfo objects; the same class serves both current-day and
 * historical queries. pack sends the account, currency, and the start and end dates formatted by
 * LocalDateUtil. parse checks the common head, reads record_num and field_num, splits the record
 * text into one flat array, and passes parseRecord the offset of each record. parseRecord reads by
 * fixed position from that offset, so the field order in the class comment must match what the
 * bank sends.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Constants;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 明细查询（200110），当日与历史明细共用。记录在 serial_record 中，每条 field_num 个字段，以 "|" 结尾：
 * TR_ACDT|TR_TIME|HOST_SERIAL_NO|CUR_CODE|PAYAMT|RCVAMT|BALANCE|OPP_ACNO|OPP_ACNAME|OPP_BANK_NAME|SUMMARY|POSTSCRIPT|
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public String pack(BankDetailRequest request) {
        Element root = Packer.createCommonHead(Constants.CODE_QueryDetail, Sequence.genSequence(), "0");
        Element body = root.getChild(Constants.XML_body);
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());
        JDomUtils.addChild(body, "begin_date", LocalDateUtil.formatDate(request.getStartDate()));
        JDomUtils.addChild(body, "end_date", LocalDateUtil.formatDate(request.getEndDate()));
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.ENCODING);
        return Packer.packRequestMsg(Constants.CODE_QueryDetail, xml);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        BankResponse head = Parser.parserCommonHead(response);
        if (!Constants.BIZ_SUCCESS.equals(head.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败，银行返回：%1$s %2$s", "DetailImpl_0", "ebg-aqap-banks-jxnsb-cmp"),
                    head.getResponseCode(), head.getResponseMessage()));
        }
        Element body = Parser.parseRootElement(response).getChild(Constants.XML_body);
        List<DetailInfo> details = new ArrayList<>(16);
        String recordNum = body.getChildTextTrim(Constants.XML_record_num);
        String fieldNum = body.getChildTextTrim(Constants.XML_field_num);
        // A missing or zero record count, or a missing field count, means there are no details, so
        // an empty list is returned instead of an error.
        if (StringUtils.isEmpty(recordNum) || StringUtils.isEmpty(fieldNum) || "0".equals(recordNum)) {
            return new EBBankDetailResponse(details);
        }
        // A non-numeric count throws NumberFormatException here and fails the whole response.
        int records = Integer.parseInt(recordNum);
        int fields = Integer.parseInt(fieldNum);
        // Line breaks are removed first so a record wrapped across lines stays aligned. The -1
        // limit keeps trailing empty strings, so blank fields still take a slot. For example, 2
        // records of 12 fields, each ending in "|", split into 25 values with the last one empty.
        String[] values = body.getChildText(Constants.XML_serial_record).replace("\r", "").replace("\n", "").split("\\|", -1);
        // Guards the indexing in parseRecord: the array must hold records*fields values, and
        // fields must be at least 12 because parseRecord reads offsets 0 to 11. Any extra fields
        // per record are skipped by the i*fields step.
        if (values.length < records * fields || fields < 12) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的明细记录数与内容不符。", "DetailImpl_1", "ebg-aqap-banks-jxnsb-cmp"));
        }
        BankAcnt acnt = request.getAcnt();
        for (int i = 0; i < records; i++) {
            // Record i starts at i*fields; with fields=12 the third record starts at index 24.
            details.add(parseRecord(acnt, values, i * fields));
        }
        return new EBBankDetailResponse(details);
    }

    /**
     * Maps the record that starts at index at; the account number, name and bank name come from
     * the request, not from the reply.
     */
    private DetailInfo parseRecord(BankAcnt acnt, String[] v, int at) {
        DetailInfo detail = new DetailInfo();
        detail.setAccNo(acnt.getAccNo());
        detail.setAccName(acnt.getAccName());
        detail.setBankName(acnt.getBankName());
        String date = v[at];
        // A blank time becomes midnight so the date-time parse below still succeeds.
        String time = StringUtils.isEmpty(v[at + 1]) ? "000000" : v[at + 1];
        detail.setTransDate(LocalDateUtil.parserDate(date));
        // The date and time strings are joined and parsed with Constants.Format_reqDateTime, so
        // that pattern must match TR_ACDT followed by TR_TIME; a mismatch throws
        // DateTimeParseException and fails the whole response.
        detail.setTransTime(LocalDateTime.parse(date + time, DateTimeFormatter.ofPattern(Constants.Format_reqDateTime)));
        detail.setBankDetailNo(v[at + 2]);
        detail.setCurrency(v[at + 3]);
        // Blank amounts become zero, so every record gets both a debit and a credit value, while a
        // blank balance below is left unset.
        BigDecimal payAmt = StringUtils.isEmpty(v[at + 4]) ? BigDecimal.ZERO : new BigDecimal(v[at + 4]);
        BigDecimal rcvAmt = StringUtils.isEmpty(v[at + 5]) ? BigDecimal.ZERO : new BigDecimal(v[at + 5]);
        detail.setDebitAmount(payAmt);
        detail.setCreditAmount(rcvAmt);
        if (!StringUtils.isEmpty(v[at + 6])) {
            detail.setBalance(new BigDecimal(v[at + 6]));
        }
        detail.setOppAccNo(v[at + 7]);
        detail.setOppAccName(v[at + 8]);
        detail.setOppBankName(v[at + 9]);
        // 附言优先，其次摘要
        detail.setExplanation(StringUtils.isEmpty(v[at + 11]) ? v[at + 10] : v[at + 11]);
        // 键与唯一性规则一致：账号+交易日期+主机流水号+收入金额+支出金额
        JSONObject json = new JSONObject();
        // The raw field strings are stored, not the parsed BigDecimals, so amounts sent as "10.00"
        // and "10" produce different keys.
        json.put("accNo", acnt.getAccNo());
        json.put("tr_acdt", date);
        json.put("host_serial_no", v[at + 2]);
        json.put("rcvamt", v[at + 5]);
        json.put("payamt", v[at + 4]);
        detail.setJsonMap(json.toJSONString());
        return detail;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_QueryDetail;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("明细查询", "DetailImpl_2", "ebg-aqap-banks-jxnsb-cmp");
    }
}
