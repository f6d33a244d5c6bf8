/*
 * Fetches transaction details for one account over a date range in fixed-size windows, serving
 * both current and historical queries through the same loop. detailWithPage resets the inherited
 * paging state and then calls doBiz repeatedly. pack reads the current start index to request the
 * next window, and parse sets the last-page flag from item_num and total_num. Each returned row
 * becomes a DetailInfo with an ISO currency, a debit or credit amount chosen by dc_flag, a
 * transaction date and time, and a receipt key.
 */
package kd.ebg.aqap.banks.cmbc.opa.services.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.opa.Constants;
import kd.ebg.aqap.banks.cmbc.opa.utils.CMBCBankResponse;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcPacker;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcParser;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcRequest;
import kd.ebg.aqap.banks.cmbc.opa.utils.OpenIDUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * @Description: 开放平台--交易明细查询
 */
public class DetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {
    /**
     * Window width. With a start index of 1, pack sends start_index "1" and end_index "201", and
     * the next window starts at 201.
     */
    private static final int DIFF_COUNT = 200;
    //1：借方(扣) 2：贷方(收)
    private static final String DC_DEBIT = "1";

    private static final String DC_CREDIT = "2";

    /**
     * 进行交易查询，分页由{@link #detailWithPage}循环完成
     */
    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return detailWithPage(request);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return detailWithPage(request);
    }

    private EBBankDetailResponse detailWithPage(BankDetailRequest request) {
        List<DetailInfo> result = new ArrayList<>(1);
        // The paging state is reset on every call, so a query always starts at index 1 whatever a
        // previous query left behind.
        setCurrentPage("1");
        setLastPage(false);
        // The loop only ends when parse marks the last page; an exception from doBiz propagates
        // and discards the rows already gathered.
        while (!isLastPage()) {
            EBBankDetailResponse detailResponse = doBiz(request);
            result.addAll(detailResponse.getDetails());
            //下页起始位置=当前页起始位置+DIFF_COUNT
            int nextIndex = Integer.parseInt(getCurrentPage()) + DIFF_COUNT;
            setCurrentPage(nextIndex);
        }
        return new EBBankDetailResponse(result);
    }

    /**
     * 服务接口:account.transinfo.detail_query
     * 交易名:交易明细查询
     */
    @Override
    public String pack(BankDetailRequest request) {
        CmbcRequest cmbcRequest = new CmbcRequest(Constants.METHOD_DETAIL);
        Map<String, Object> busiParamMap = new HashMap<>();
        busiParamMap.put("acct_no", request.getAcnt().getAccNo());
        busiParamMap.put("date_from", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        busiParamMap.put("date_to", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        busiParamMap.put("start_index", getCurrentPage());
        // end_index is derived from the same start index that detailWithPage advances, so the two
        // stay in step.
        busiParamMap.put("end_index", String.valueOf(Integer.valueOf(getCurrentPage()) + DIFF_COUNT));
        // 服务组配置
        busiParamMap.put("service_group", BankBusinessConfig.getCmbcServiceGroup());
        busiParamMap.put("open_id", OpenIDUtil.getOpenId(request.getAcnt().getAccNo()));
        cmbcRequest.setBusiParamMap(busiParamMap);
        return CmbcPacker.prepareParams(cmbcRequest);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        Map<String, Object> responseMap = JSON.parseObject(responseStr, Map.class);
        // 返回信息
        CMBCBankResponse bankResponse = CmbcParser.getBankResponse(responseMap);
        if ("false".equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(bankResponse.getResponseMessage());
        }

        JSONObject busiJson = JSONObject.parseObject(bankResponse.getResponseBusi());
        //本次返回的数量
        int currentCount = busiJson.getIntValue("item_num");
        // A window with fewer than DIFF_COUNT items is the last one. A missing item_num reads as 0
        // through getIntValue, which also ends paging.
        if (currentCount < DIFF_COUNT) {
            setLastPage(true);
        } else {
            //返回数量等于当前页记录数，还需要判断当前页记录数是不是最后一页
            //总记录数
            int totalCount = busiJson.getIntValue("total_num");
            //当前页终点位置=当前页起始位置+DIFF_COUNT-1
            int currentIndex = Integer.parseInt(getCurrentPage());
            //当前页终点位置>=总记录数，本页就是最后一页，做上标记
            if (currentIndex + DIFF_COUNT - 1 >= totalCount) {
                // For example, start 201 with total 400 gives 201+199=400, which is at least 400,
                // so this is the last page. With total 401 the loop continues at 401.
                setLastPage(true);
            }
        }

        //交易明细数组
        JSONArray detailJson = busiJson.getJSONArray("result_list");
        // A missing result_list is treated as an empty page rather than an error.
        int count = detailJson == null ? 0 : detailJson.size();
        List<DetailInfo> detailList = new ArrayList<>(16);
        //缓存币种转换结果
        Map<String, String> currencyMap = new HashMap<>();
        for (int i = 0; i < count; i++) {
            JSONObject obj = detailJson.getJSONObject(i);
            String dc = obj.getString("dc_flag");
            DetailInfo detailInfo = new DetailInfo();
            //记录银行流水号
            detailInfo.setBankDetailNo(obj.getString("trans_seq_no"));
            detailInfo.setAccNo(obj.getString("acct_no"));
            detailInfo.setAccName(obj.getString("acct_name"));
            String bankCurrency = obj.getString("currency");
            if (currencyMap.containsKey(bankCurrency)) {
                detailInfo.setCurrency(currencyMap.get(bankCurrency));
            } else {
                String isoCurrency = CurrencyUtils.convert2Iso(bankCurrency);
                currencyMap.put(bankCurrency, isoCurrency);
                detailInfo.setCurrency(isoCurrency);
            }
            detailInfo.setOppAccNo(obj.getString("cp_acct_no"));
            detailInfo.setOppAccName(obj.getString("cp_acct_name"));
            detailInfo.setOppBankName(obj.getString("cp_bank_name"));
            // 借贷方标识 1：借方(扣) 2：贷方(收)
            detailInfo.setDebitAmount(DC_DEBIT.equals(dc) ? obj.getBigDecimal("amount") : BigDecimal.ZERO);
            detailInfo.setCreditAmount(DC_CREDIT.equals(dc) ? obj.getBigDecimal("amount") : BigDecimal.ZERO);
            detailInfo.setBalance(obj.getBigDecimal("balance"));
            detailInfo.setExplanation(obj.getString("explain"));
            // 格式为yyyy-MM-dd,返回类型确认为LocalDate
            String date = obj.getString("enter_acct_date");
            // The date must match yyyy-MM-dd; otherwise DateTimeParseException aborts the whole
            // page.
            detailInfo.setTransDate(LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            // 格式为yyyy-MM-dd HHmmss,返回类型确认为LocalDateTime 取交易时间timestamp
            detailInfo.setTransTime(toLocalDateTime(obj.getString("timestamp"), date));
            //截取回单id rec_seq
            String id = obj.getString("rec_seq");
            StringBuilder uniqueSeq = new StringBuilder();
            // The receipt key is account|date|rec_seq, using the account from the row; a missing
            // rec_seq is appended as the text "null".
            uniqueSeq.append(detailInfo.getAccNo()).append("|").append(date).append("|").append(id);
            detailInfo.setReceiptNo(uniqueSeq.toString());
            //记录原始报文
            detailInfo.setJsonMap(obj.toJSONString());
            detailList.add(detailInfo);
        }
        return new EBBankDetailResponse(detailList);
    }

    private LocalDateTime toLocalDateTime(String timestamp, String date) {
        // For example, a timestamp of 093015 on a given date becomes that date at 09:30:15. A
        // timestamp not exactly six digits fails to parse.
        return LocalDateTime.parse(String.format("%s %s", date, timestamp), DateTimeFormatter.ofPattern("yyyy-MM-dd HHmmss"));
    }

    @Override
    public String getDeveloper() {
        return "kylin";
    }

    @Override
    public String getBizCode() {
        return "detail_query";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "DetailImpl_0", "ebg-aqap-banks-cmbc-opa", new Object[0]);
    }
}
