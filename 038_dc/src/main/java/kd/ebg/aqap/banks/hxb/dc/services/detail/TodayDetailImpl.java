/*
 * Queries the current day's transaction details for one account with the xhj5006 request and turns
 * the bank's '#'-delimited reply into DetailInfo records. pack builds the request from the account
 * number. parse first normalizes the reply through ResponseStrUtil.process. parseResponse then
 * checks the return code and flattens the reply into three header fields followed by one record
 * per entry, and parse maps each record's positional fields to amounts, direction, balance,
 * explanation and a receipt number. A map local to each parse call counts repeated receipt numbers
 * so that duplicates get a numeric suffix.
 */
package kd.ebg.aqap.banks.hxb.dc.services.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hxb.dc.utils.Packer;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailFieldConf;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 当日明细查询
 */
public class TodayDetailImpl extends AbstractDetailImpl implements IDetail {

    /**
     * Splits the reply header fields; parseResponse also combines it with CIRCLE_STR to cut the
     * body into records.
     */
    private static final String SEPARATOR = "#";

    /**
     * 循环体分隔符
     */
    private static final String CIRCLE_STR = "|";

    @Override
    public boolean isTodayDetailReverse() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        // For account 123 the request is "xhj5006#123#0#@@@@".
        return "xhj5006#" + bankDetailRequest.getAcnt().getAccNo() + "#0#" + "@@@@";
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseStr) {

        // Normalization must happen before splitting, so every later index refers to the processed
        // text.
        responseStr = ResponseStrUtil.process(responseStr);
        BankAcnt bankAcnt = bankDetailRequest.getAcnt();
        String accNo = bankAcnt.getAccNo();
        List<DetailInfo> details = new ArrayList<DetailInfo>(1);
        String[] body = parseResponse(responseStr);
        // body[1] is the account the bank echoes back; it is compared case-insensitively, and a
        // mismatch aborts the whole parse before any record is built.
        if (!accNo.equalsIgnoreCase(body[1])) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("\u8bf7\u6c42\u8d26\u53f7(%1$s)\u4e0e\u8fd4\u56de\u8d26\u53f7(%2$s)\u4e0d\u4e00\u81f4\uff1b",
                            "TodayDetailImpl_9", "ebg-aqap-banks-hxb-dc", new Object[0])
                    ,accNo,body[1]));
        }

        // The third header field drives the loop, and records are read in order from index 3, so
        // the reply must hold at least count records after the header.
        int count = Integer.parseInt(body[2]);
        String[] detail = null;//详情行
        int elemtIndex = 3;
        // Holds, for this call only, how many times each new-rule receipt number has been seen.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(6);
        // The field configuration is keyed by bank version and the xhj5006 code; when it is null,
        // no configured extension fields are extracted.
        DetailFieldConf detailField = DetailFieldUtil.getInstance()
                .getDetailField(EBContext.getContext().getBankVersionID(), "xhj5006");
        for (int i = 0; i < count; i++) {
            DetailInfo detailInfo = new DetailInfo();
            JSONObject detailJson = new JSONObject();//添加扩展字段
            String record = body[elemtIndex++];
            // Positional layout used below: 0 date yyyyMMdd, 1 time HH:mm:ss, 2 currency, 3
            // serial, 4 debit/credit flag, 5 amount, 6 to 8 counterparty account, name and bank, 9
            // balance, 10 and 11 summary parts.
            detail = StringUtils.split(record, CIRCLE_STR);
            detailInfo.setOppBankName(detail[8]);//对方行名
            String date = detail[0];//交易日期
            String tranSerialNo = detail[3];//交易流水号
            String JDcode = detail[4];//借贷标志
            String transactionMoney = detail[5];//交易金额
            String otherAccNo = detail[6];
            detailInfo.setOppAccNo(detail[6]);//对方账号
            detailInfo.setOppAccName(detail[7]);//对方户名
            detailInfo.setTransDate(LocalDate.parse(detail[0], DateTimeFormatter.ofPattern("yyyyMMdd")));
            String json = null;
                if (detailField != null) {
                    // A '|' is appended so the last field ends with a separator like the others
                    // when the configured rule splits it.
                    json = MatchRule.getInstance().getDetailJsonWithNonStructuredData(detailField.getDetailFields(), record + CIRCLE_STR, detailField.getSplit());
                }
                // A non-empty rule result replaces the empty object, and the fixed keys written
                // below overwrite any keys of the same name in it.
                if (StringUtils.isNotEmpty(json))
                    detailJson = JSON.parseObject(json);
            detailJson.put("transDate", detail[0]);
            // The 8-digit date and the HH:mm:ss time are joined with no separator, which is
            // exactly the yyyyMMddHH:mm:ss pattern.
            detailInfo.setTransTime(LocalDateTime.parse(detail[0] + detail[1], DateTimeFormatter.ofPattern("yyyyMMddHH:mm:ss")));
            detailJson.put("transTime", detail[1]);
            detailJson.put("money", detail[5]);//交易金额
            detailJson.put("accNo", bankDetailRequest.getHeader().getAcnt());//账号
            detailJson.put("tranSerialNo", tranSerialNo);//交易流水号
            detailJson.put("oppAccNo", otherAccNo);//对方账号
            detailJson.put("cdFlag", detail[4]);//借贷标志
            // serialNo stays "1" when file receipts are enabled; otherwise the bank serial
            // replaces it.
            detailJson.put("serialNo", "1");//交易记录序号
            if (BankBusinessConfig.isFileReceipt() == false) {
                detailJson.put("serialNo", tranSerialNo);
            }
            detailInfo.setCurrency(detail[2]);//币种
            BigDecimal amount = new BigDecimal(detail[5]);//银行交易金额是字符串
            boolean payFlag = false;
            // Flag "1" is a debit and marks the record as a payment, "2" is a credit, and any
            // other value aborts the whole parse.
            if ("1".equalsIgnoreCase(detail[4])) {//1表示借
                payFlag = true;
                detailInfo.setCreditAmount(new BigDecimal("0.00"));
                detailInfo.setDebitAmount(amount);
            } else if ("2".equalsIgnoreCase(detail[4])) {//2表示贷
                detailInfo.setCreditAmount(amount);
                detailInfo.setDebitAmount(new BigDecimal("0.00"));
            } else {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("\u65e0\u6cd5\u8bc6\u522b\u501f\u8d37\u6807\u8bb0:%s\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u501f\u8d37\u65b9\u5411\u3002",
                                "TodayDetailImpl_10", "ebg-aqap-banks-hxb-dc", new Object[0]),
                                detail[4])
                        );
            }
            detailInfo.setBalance(new BigDecimal(detail[9]));//余额
            // Only debit records whose first summary field contains "_KD_" carry a detail number
            // that Packer extracts; it becomes both kdFlag and payBankDetailSeqID. All other
            // records get the two summary fields joined by a comma.
            if (payFlag && !StringUtils.isEmpty(detail[10]) && detail[10].indexOf("_KD_") != -1) {
                String KDDetailNo = Packer.parseKDDetailNo(detail[10]);
                String exp = Packer.parseKDExp(detail[10]);
                detailInfo.setExplanation(exp);
                detailInfo.setKdFlag(KDDetailNo);
                detailInfo.setPayBankDetailSeqID(KDDetailNo);
            } else {
                detailInfo.setExplanation(detail[10] + ',' + detail[11]);//交易摘要
            }
            // Default receipt number: date, serial, flag, amount and counterparty account
            // concatenated; serial S1, flag 1, amount 100.00 and account A give the date followed
            // by "S11100.00A".
            String receiptNo = date + tranSerialNo + JDcode + transactionMoney + otherAccNo;
            //使用新回单号
            if (BankBusinessConfig.isUseNewMatchRule(bankDetailRequest.getAcnt().getBankLoginId(),
                    RequestContext.get().getTenantId())) {
                // Under the new rule the number is derived from account, date and the record JSON.
                // The first occurrence is stored with 0 and keeps the bare number; the second
                // becomes "-0001" and the third "-0002".
                receiptNo = MatchRule.getInstance().getReceiptNo(accNo, date, detailJson.toJSONString());
                if (countMap.containsKey(receiptNo)) {
                    int countInt = countMap.get(receiptNo) + 1;
                    countMap.put(receiptNo, countInt);
                    receiptNo = receiptNo + "-" + String.format("%04d", countInt);
                } else {
                    countMap.put(receiptNo, 0);
                }
            }
            DetailSysFiled.set(detailInfo, "receiptNo", receiptNo);
            ResponseStrUtil.check(detailJson, detail[10] + detail[11]);
            detailInfo.setJsonMap(detailJson.toJSONString());
            // The bank serial doubles as the bank detail number.
            detailInfo.setBankDetailNo(tranSerialNo);//交易流水号
            details.add(detailInfo);
        }

        return new EBBankDetailResponse(details);
    }

    /**
     * 返回结果分解 xhj5006交易返回结果分4部分 <br/>
     * 1号位：交易返回标识：000000表示交易成功，否则交易失败<br/>
     * 2号位：交易帐号 <br/>
     * 3号位：循环体记录数 <br/>
     * 4号位：循环体,字符串后面用“#”来分隔各域  <br/>
     */
    public static String[] parseResponse(String response) {
        // This first split only serves to read the return code; an empty result means nothing came
        // back.
        String[] header = StringUtils.split(response, SEPARATOR);//按#分隔
        if ( null==header || header.length == 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u672c\u6b21\u67e5\u8be2\u8fd4\u56de\u7684\u5faa\u73af\u4f53\u4e3a\u7a7a\u3002",
                    "TodayDetailImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]));
        }
        String retcode = header[0];
        if (!"000000".equalsIgnoreCase(retcode)) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("\u672c\u6b21\u67e5\u8be2\u8fd4\u56de\u4e86\u975e\u6b63\u5e38\u7684\u8fd4\u56de\u7801:"
                                    + "%s\uff1b\u6b63\u786e\u8fd4\u56de\u6807\u8bc6\uff1a000000\u3002",
                            "TodayDetailImpl_11", "ebg-aqap-banks-hxb-dc", new Object[0])
                    ,  retcode));
        }

        // The limit of 4 keeps everything after the third '#' intact in header[3], including the
        // '#' characters inside the record list.
        header = response.split(SEPARATOR, 4);//根据#号分解 取至多四个元素（主要分解第四个元素）
        // parse treats each resulting element as one whole record and later splits its fields on
        // '|'.
        String[] body = StringUtils.split(header[3], CIRCLE_STR + SEPARATOR);//循环体以|与#分隔
        // Indexes 0 to 2 keep return code, account and count; records start at index 3, which is
        // where parse begins reading.
        String[] result = new String[3 + body.length];//记录分割后的每条记录
        System.arraycopy(header, 0, result, 0, 3);//copy前面三个元素
        System.arraycopy(body, 0, result, 3, body.length);//copy从第四个元素开始的
        return result;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is the key for the field configuration lookup in parse.
        return "xhj5006";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("\u67e5\u8be2\u5f53\u65e5\u660e\u7ec6", "TodayDetailImpl_8",
                "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    /*
     * 不使用8012接口时匹配。
     */
    @Override
    public boolean match(BankDetailRequest request) {
        // Enabled only when the 8012 interface is not configured.
        return !BankBusinessConfig.is8012Ifaze();
    }
}
