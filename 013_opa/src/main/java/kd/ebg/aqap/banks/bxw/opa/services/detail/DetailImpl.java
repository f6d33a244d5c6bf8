package kd.ebg.aqap.banks.bxw.opa.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xwbank.sdk.entity.querydetail.QueryDetailInfo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bxw.opa.BxwOpaMetaDataImpl;
import kd.ebg.aqap.banks.bxw.opa.services.utils.XWBResponse;
import kd.ebg.aqap.banks.bxw.opa.services.utils.XWUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 新网银行交易明细: the open platform's queryDetail, page by page (page_no from 1) until a page
 * says has_more = "0". Each record's seq_no is its unique key.
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    static final int PAGE_SIZE = 50;

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        String customID = EBContext.getContext().getCustomID();
        List<DetailInfo> details = new ArrayList<>(16);
        try {
            int page = 1;
            boolean more = true;
            while (more) {
                QueryDetailInfo info = new QueryDetailInfo();
                info.setVersion("1.0");
                info.setAppId(RequestContextUtils.getBankParameterValue(BxwOpaMetaDataImpl.APP_ID));
                info.setMcht_no(RequestContextUtils.getBankParameterValue(BxwOpaMetaDataImpl.CANAL));
                info.setAcct_no(request.getAcnt().getAccNo());
                info.setStart_date(request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
                info.setEnd_date(request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
                info.setPage_no(String.valueOf(page));
                info.setPage_size(String.valueOf(PAGE_SIZE));
                XWBResponse response = XWUtil.send(info, customID);
                if (!response.isSuccess()) {
                    throw EBExceiptionUtil.serviceException(response.getResponseMessage());
                }
                JSONObject data = response.getData();
                if (!"0".equalsIgnoreCase(data.getString("deal_result"))) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询明细出错,银行返回信息：%s",
                            "DetailImpl_0", "ebg-aqap-banks-bxw-opa", new Object[0]), data.getString("return_message")));
                }
                details.addAll(parseRecords(request.getAcnt(), request.getBankCurrency(), data.getJSONArray("list")));
                more = "1".equals(data.getString("has_more"));
                page++;
            }
            return new EBBankDetailResponse(details);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务处理过程出现异常。",
                    "DetailImpl_1", "ebg-aqap-banks-bxw-opa", new Object[0]), e);
        }
    }

    static List<DetailInfo> parseRecords(BankAcnt acnt, String currency, JSONArray list) {
        List<DetailInfo> details = new ArrayList<>(list == null ? 0 : list.size());
        if (list == null) {
            return details;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject r = list.getJSONObject(i);
            DetailInfo info = new DetailInfo();
            info.setAccNo(acnt.getAccNo());
            info.setAccName(acnt.getAccName());
            info.setBankName(acnt.getBankName());
            info.setCurrency(currency);
            LocalDate date = LocalDate.parse(r.getString("trans_date"), DateTimeFormatter.BASIC_ISO_DATE);
            info.setTransDate(date);
            info.setTransTime(LocalDateTime.parse(r.getString("trans_date") + r.getString("trans_time"),
                    DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            BigDecimal amount = new BigDecimal(r.getString("amount"));
            // dc_flag: C credit (money in), D debit (money out).
            if ("C".equalsIgnoreCase(r.getString("dc_flag"))) {
                info.setCreditAmount(amount);
                info.setDebitAmount(BigDecimal.ZERO);
            } else {
                info.setDebitAmount(amount);
                info.setCreditAmount(BigDecimal.ZERO);
            }
            if (r.getString("balance") != null) {
                info.setBalance(new BigDecimal(r.getString("balance")));
            }
            info.setOppAccNo(r.getString("opp_acct_no"));
            info.setOppAccName(r.getString("opp_acct_name"));
            info.setOppBankName(r.getString("opp_bank_name"));
            info.setExplanation(r.getString("remark"));
            info.setJsonMap(r.toJSONString());
            details.add(info);
        }
        return details;
    }

    @Override
    public String pack(BankDetailRequest request) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "queryDetail";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "DetailImpl_2", "ebg-aqap-banks-bxw-opa", new Object[0]);
    }
}
