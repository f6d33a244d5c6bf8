/*
 * Queries an account's transaction details page by page and turns each page into DetailInfo
 * records. Both detail and hisDetail run the same loop: each pass calls doBiz, which packs a
 * Header/Body JSON request carrying the current page number, sends it under the biz code, and
 * parses the reply. The loop depends on paging state inherited from the base class. The current
 * page must be set before pack reads it, and only parse sets the last-page flag that ends the
 * loop. Results from every page are collected into one response.
 */
package kd.ebg.aqap.banks.gdb.opa.service.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gdb.opa.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.gdb.opa.util.Packer;
import kd.ebg.aqap.banks.gdb.opa.util.Parser;
import kd.ebg.aqap.banks.gdb.opa.util.SendUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);
    /**
     * The page size is sent as the string "10". The first page number sent is 0.
     */
    private static String pageSize = "10";
    private static Integer startPage = 0;

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            String rspStr = SendUtil.send(getBizCode(), rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            // Any failure is rethrown as a service exception, including the exceptions parse
            // throws on a bad return code or an unknown direction flag. One failing page aborts
            // the whole query.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // Paging restarts at page 0 with the flag cleared on every call. For example, if page "0"
        // comes back with lastPageFlag N, the page becomes "1" and another request is sent. This
        // repeats until a page returns Y or a total count of 0.
        setCurrentPage(startPage);
        setLastPage(false);
        while (!isLastPage()) {
            EBBankDetailResponse detailResponse = doBiz(request);
            detailInfos.addAll(detailResponse.getDetails());
            // The current page is held as text, so it is parsed, incremented and stored back as a
            // string for the next pack call.
            setCurrentPage(String.valueOf((Integer.parseInt(getCurrentPage())) + 1));
        }
        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // Historical queries use exactly the same paging loop and request as the current-day
        // query.
        setCurrentPage(startPage);
        setLastPage(false);
        while (!isLastPage()) {
            EBBankDetailResponse detailResponse = doBiz(request);
            detailInfos.addAll(detailResponse.getDetails());
            setCurrentPage(String.valueOf((Integer.parseInt(getCurrentPage())) + 1));
        }
        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "acctTrxDetailQuery";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易明细", "DetailImpl_0", "ebg-aqap-banks-gdb-opa", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        JSONObject jsonObject = new JSONObject();
        // The header is built by Packer. The business fields all go in the nested Body object.
        jsonObject.put("Header", Packer.createHeader());
        JSONObject body = new JSONObject();
        jsonObject.put("Body", body);
        body.put("account", bankDetailRequest.getAcnt().getAccNo());
        body.put("ccyType", bankDetailRequest.getBankCurrency());
        // Both start and end dates are sent as eight digits, in the order year, month, day.
        body.put("beginDate", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        body.put("endDate", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // This is the page number that the detail or hisDetail loop advanced before this call.
        body.put("pageNo", getCurrentPage());
        body.put("pageSize", pageSize);
        return jsonObject.toString();
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String s) {
        JSONObject jsonObject = JSONObject.parseObject(s);
        // The header is handed to Parser.parseHeader with the business description before any body
        // field is read.
        Parser.parseHeader(jsonObject.getJSONObject("Header"), getBizDesc());
        JSONObject body = jsonObject.getJSONObject("Body");
        String bizRetCode = body.getString("bizRetCode");
        String bizRetInfo = body.getString("bizRetInfo");
        // Any return code other than "000000", including a missing one, is logged and thrown,
        // which stops paging.
        if (!"000000".equals(bizRetCode)) {
            String errorMsg = String.format(ResManager.loadKDString("本次%1$s业务失败，异常返回码:%2$s,异常信息：%3$s", "DetailImpl_5", "ebg-aqap-banks-gdb-opa", new Object[0]), getBizDesc(), bizRetCode, bizRetInfo);
            logger.info(errorMsg);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        String ttlCnt = body.getString("ttlCnt");
        // A total count of "0" sets the last-page flag and returns an empty list without reading
        // the detail array.
        if ("0".equalsIgnoreCase(ttlCnt)) {
            logger.info("账号{}日期{}-{}币种{}返回交易明细数量为0", bankDetailRequest.getAcnt().getAccNo(), bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")), bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")), bankDetailRequest.getBankCurrency());
            setLastPage(true);
            return new EBBankDetailResponse(new ArrayList(16));
        }

        String lastPageFlag = body.getString("lastPageFlag");
        // Only "Y", in any case, ends the loop. A missing or other flag causes the next page to be
        // requested.
        setLastPage("Y".equalsIgnoreCase(lastPageFlag));
        JSONArray array = body.getJSONArray("acctTrxDetailList");
        List<DetailInfo> detailInfos = new ArrayList<>(16);
        for (int i = 0; i < array.size(); i++) {
            JSONObject detailJson = array.getJSONObject(i);
            String trxDate = detailJson.getString("trxDate");//交易日期
            String trxTime = detailJson.getString("trxTime");//交易时间
            String ccyType = detailJson.getString("ccyType");//币种
            String ccyFlag = detailJson.getString("ccyFlag");//币种符号
            //金额
            String loanSign = detailJson.getString("loanSign");//方向
            String amount = detailJson.getString("amount");//交易金额
            String balance = detailJson.getString("balance");//当前余额
            String absCode = detailJson.getString("absCode");//摘要编号
            String absCodeMsg = detailJson.getString("absCodeMsg");//摘要编号说明
            //交易对手信息
            String oppoAcctNo = detailJson.getString("oppoAcctNo");//交易对手账号
            String oppoAcctNm = detailJson.getString("oppoAcctNm");//交易对手户名
            String oppoBkNo = detailJson.getString("oppoBkNo");//交易对手开户行大额行号
            String oppoBkNm = detailJson.getString("oppoBkNm");//交易对手开户行行名
            String remark = detailJson.getString("remark");//备注
            String postscript = detailJson.getString("postscript");//附言
            String hostDate = detailJson.getString("hostDate");//交易日期
            String hostSeqNo = detailJson.getString("hostSeqNo");//主机流水号
            String hostTrxId = detailJson.getString("hostTrxId");//主机交易码
            DetailInfo detail = new DetailInfo();
            // The balance is set only when the bank returned a non-empty value; otherwise it is
            // left unset.
            if (StringUtils.isNotEmpty(balance)) {
                detail.setBalance(new BigDecimal(balance));//余额
            }
            // The direction decides which side gets the amount. For example, "C" with amount
            // "12.50" gives credit 12.50 and debit 0.00, and "D" gives the reverse. Any other flag
            // throws and aborts the query.
            if ("C".equalsIgnoreCase(loanSign)) {
                //贷方
                detail.setCreditAmount(new BigDecimal(amount));
                detail.setDebitAmount(new BigDecimal("0.00"));
            } else if ("D".equalsIgnoreCase(loanSign)) {
                //借方
                detail.setDebitAmount(new BigDecimal(amount));
                detail.setCreditAmount(new BigDecimal("0.00"));
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的loanSign[借贷标志]不可知,期望值是C或D.当前返回值loanSign=%s", "DetailImpl_6", "ebg-aqap-banks-gdb-opa", new Object[0]), loanSign));
            }
            detail.setCurrency(ccyType);//币种
            // The transaction date comes from hostDate, not trxDate. The time below uses trxDate
            // instead.
            detail.setTransDate(LocalDate.parse(hostDate,DateTimeFormatter.ofPattern(("yyyyMMdd"))));
            // The two fields are joined into one fourteen-character string, so trxTime must be six
            // digits. For example, "093015" becomes 09:30:15.
            String transTime = trxDate + trxTime;
            detail.setTransTime(LocalDateTime.parse(transTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            //我方信息
            detail.setAccNo(bankDetailRequest.getAcnt().getAccNo());//本方账号
            detail.setAccName(bankDetailRequest.getAcnt().getAccName());//本方户名
            detail.setBankName(bankDetailRequest.getAcnt().getBankName());//本方开户行
            //对方信息
            detail.setOppAccNo(oppoAcctNo);//交易对手账号
            detail.setOppAccName(oppoAcctNm);//交易对手户名
            detail.setOppBankName(oppoBkNm);//交易对手开户行行名
            // The explanation joins postscript and absCodeMsg with "-" when both are present; for
            // example, "rent" and "transfer" become "rent-transfer". When only one is present,
            // that one is used. When the postscript is empty, absCodeMsg is used as returned, even
            // if it is empty.
            if (!StringUtils.isEmpty(postscript)) {
                if (!StringUtils.isEmpty(absCodeMsg)) {
                    detail.setExplanation(postscript + "-" + absCodeMsg);
                } else {
                    detail.setExplanation(postscript);
                }
            } else {
                detail.setExplanation(absCodeMsg);
            }
            // The raw JSON for each detail record is kept alongside the mapped fields.
            detail.setJsonMap(detailJson.toJSONString());
            // The bank detail number is taken from hostTrxId, not from hostSeqNo.
            detail.setBankDetailNo(hostTrxId);//银行明细号取主机交易码
            detailInfos.add(detail);
        }
        return new EBBankDetailResponse(detailInfos);
    }

}
