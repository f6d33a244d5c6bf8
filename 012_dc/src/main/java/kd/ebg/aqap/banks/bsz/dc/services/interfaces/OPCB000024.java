package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.bsz.dc.bean.Header4Receive;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Send;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;

/**
 * 查询账户交易明细: the account's transactions between two dates, one page at a time (the page
 * fields are added by DetailImpl); HDQP2001 means there is none.
 */
public class OPCB000024 implements IMiniService<Root<Header4Send, Map<String, Object>>, Root<Header4Receive, JSONObject>,
        BankDetailRequest, List<DetailInfo>> {

    private static class Holder {
        private static final OPCB000024 instance = new OPCB000024();
    }

    public static OPCB000024 getInstance() {
        return Holder.instance;
    }

    public static String transCode = "OPCB000024";

    @Override
    public Root<Header4Send, Map<String, Object>> getSendRoot(BankDetailRequest request) {
        Root<Header4Send, Map<String, Object>> root = new Root<>();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(BSZConstants.TRAN_CODE, transCode);
        body.put(BSZConstants.ACCT_NO, request.getAcnt().getAccNo());
        body.put(BSZConstants.START_DATE, LocalDateUtil.formatDate(request.getStartDate()));
        body.put(BSZConstants.END_DATE, LocalDateUtil.formatDate(request.getEndDate()));
        body.put(BSZConstants.SORT_MODE, "0");
        root.setBody(body);
        return root;
    }

    @Override
    public Root<Header4Receive, JSONObject> getrecvRoot(String rspStr) {
        return JSON.parseObject(rspStr, new TypeReference<Root<Header4Receive, JSONObject>>() {
        });
    }

    @Override
    public List<DetailInfo> recvStrategy(Root<Header4Receive, JSONObject> root, BankDetailRequest request) throws Exception {
        Header4Receive header = root.getHeader();
        List<DetailInfo> details = new ArrayList<>(16);
        if (BSZConstants.HDETAILNULL.equals(header.getRET_CODE())) {
            return details;
        }
        Utils.checkRspCode(Utils.nullAsBlank(header.getRET_CODE()), Utils.nullAsBlank(header.getRET_MSG()), BSZConstants.HSUCCESS);
        JSONArray rows = root.getBody() == null ? null : root.getBody().getJSONArray(BSZConstants.TRAN_LIST_ARRAY);
        BankAcnt acnt = request.getAcnt();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            DetailInfo info = new DetailInfo();
            info.setAccNo(acnt.getAccNo());
            info.setAccName(acnt.getAccName());
            info.setBankName(acnt.getBankName());
            info.setCurrency(request.getBankCurrency());
            String date = row.getString(BSZConstants.ORI_TRAN_DATE);
            info.setTransDate(LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE));
            info.setTransTime(Utils.parserDateTime(date + row.getString(BSZConstants.MACHINE_TIME), "yyyyMMddHHmmss"));
            BigDecimal amount = Utils.notNullBigDecimalBalance(row.getString(BSZConstants.OCCUR_AMT));
            // DR_CR_FLAG: D debit (out), C credit (in).
            if ("C".equalsIgnoreCase(row.getString(BSZConstants.DR_CR_FLAG))) {
                info.setCreditAmount(amount);
                info.setDebitAmount(BigDecimal.ZERO);
            } else {
                info.setDebitAmount(amount);
                info.setCreditAmount(BigDecimal.ZERO);
            }
            info.setBalance(Utils.notNullBigDecimalBalance(row.getString(BSZConstants.BALANCE)));
            info.setOppAccNo(row.getString(BSZConstants.COUNTER_ACCT_NO));
            info.setOppAccName(row.getString(BSZConstants.COUNTER_ACCT_NAME));
            info.setOppBankName(row.getString(BSZConstants.COUNTER_BRANCH_NAME));
            info.setExplanation(row.getString(BSZConstants.REMARK));
            info.setJsonMap(row.toJSONString());
            details.add(info);
        }
        return details;
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
