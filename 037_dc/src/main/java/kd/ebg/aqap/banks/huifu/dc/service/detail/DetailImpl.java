/*
 * Fetches an account's transaction records page by page for one day, the request's start date.
 * `pack` sends the account number, that day, a new sequence number, the `hfId` bank parameter and
 * the current page number with a fixed page size of 100, signing over a copy of the data. `parse`
 * verifies the reply, advances the page counter, flags the last page when fewer than 100 records
 * arrive, and maps each record to a `DetailInfo`. `isSupportPage` declares this paging to the base
 * class.
 */
package kd.ebg.aqap.banks.huifu.dc.service.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.huifu.dc.service.Crypto;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        JSONObject req = new JSONObject();
        req.put("sys_id", "");
        req.put("product_id", "");

        JSONObject data = new JSONObject();
        data.put("acct_id", bankDetailRequest.getAcnt().getAccNo());
        data.put("acct_date", bankDetailRequest.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        data.put("req_seq_id", Sequence.gen18Sequence());
        data.put("huifu_id", RequestContextUtils.getBankParameterValue("hfId"));
        // This size must match the 100 that `parse` compares against when deciding whether a page
        // is the last.
        data.put("page_size", "100");
        // A page counter of "0" is sent as page 1, so page numbering starts at 1.
        this.setCurrentPage("0".equalsIgnoreCase(this.getCurrentPage()) ? "1" : this.getCurrentPage());
        data.put("page_num", this.getCurrentPage());

        String sign = Crypto.sign(data.clone());
        req.put("data", data);
        req.put("sign", sign);

        return req.toJSONString();
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseData) {
        // `lastPage` is set to true first, so it stays true if verification or anything below
        // throws. The counter is advanced before the reply is read, so the next `pack` asks for
        // the following page. For example, if page 1 returns 100 records, the next request is page
        // 2; if that returns 37, `lastPage` becomes true.
        this.setLastPage(true);
        this.setCurrentPage(Integer.parseInt(this.getCurrentPage()) + 1 + "");
        JSONObject resp = Crypto.verify(responseData);
        JSONArray acct_log_list = resp.getJSONArray("acct_log_list");
        this.setLastPage(acct_log_list.size() < 100);
        List<DetailInfo> result = new ArrayList<>(1);
        for (int i = 0; i < acct_log_list.size(); i++) {
            JSONObject detail = acct_log_list.getJSONObject(i);
            DetailInfo detailInfo = new DetailInfo();
            String acct_log_id = detail.getString("acct_log_id");
            String acct_date = detail.getString("acct_date");
            String acct_trans_type = detail.getString("acct_trans_type");
            String debit_type = detail.getString("debit_type");
            BigDecimal trans_amt = detail.getBigDecimal("trans_amt");
            BigDecimal balance_amt = detail.getBigDecimal("balance_amt");

            detailInfo.setAccNo(bankDetailRequest.getAcnt().getAccNo());
            detailInfo.setAccName(bankDetailRequest.getAcnt().getAccName());
            detailInfo.setBalance(balance_amt);

            // Only a `debit_type` of C, in any case, counts as a credit. Any other value,
            // including a missing one, is booked as a debit. The opposite amount is set to zero
            // either way.
            if ("C".equalsIgnoreCase(debit_type)) {
                detailInfo.setCreditAmount(trans_amt);
                detailInfo.setDebitAmount(BigDecimal.ZERO);
            } else {
                detailInfo.setDebitAmount(trans_amt);
                detailInfo.setCreditAmount(BigDecimal.ZERO);
            }
            detailInfo.setCurrency(bankDetailRequest.getBankCurrency());
            // `acct_date` is read as `yyyyMMdd`; appending a zero time lets the combined pattern
            // parse it, and only the date part is kept. The transaction time is therefore always
            // midnight of that date.
            LocalDate tDate = LocalDate.parse(acct_date + "00:00:00" , DateTimeFormatter.ofPattern("yyyyMMddHH:mm:ss"));
            LocalDateTime tTime = tDate.atTime(0,0,0);
            detailInfo.setTransDate(tDate);
            detailInfo.setTransTime(tTime);
            detailInfo.setExplanation(acct_trans_type);
            detailInfo.setBankDetailNo(acct_log_id);

            // The extra JSON carries only the record id, the same value stored as the bank detail
            // number.
            JSONObject jsonMap = new JSONObject();
            jsonMap.put("acct_log_id", acct_log_id);
            detailInfo.setJsonMap(jsonMap.toJSONString());
            result.add(detailInfo);
        }
        return new EBBankDetailResponse(result);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The path serves as the business code here while the developer string is empty, the
        // reverse of the balance query.
        return "/v2/trade/acctpayment/acctlog/query";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账务流水查询", "DetailImpl_0", "ebg-aqap-banks-huifu-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/v2/trade/acctpayment/acctlog/query");
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }
}
