/*
 * Turns stored transaction rows of one account into DetailInfo results, without any message to the
 * bank, so pack and parse return null. doBiz asks the database helper for the rows of the
 * request's customer, account, currency and date range and maps each row in order. Amounts go to
 * the debit or credit side by the stored flag, and each row's detail number and source file name
 * are kept as JSON.
 */
package kd.ebg.aqap.banks.citi.dc.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Today's and past transactions of a CITI account. The bank sends no answer to a query: its
 * transactions arrive in MT940 and MT942 files, which the oversea job stores, and are read from there.
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        BankAcnt acnt = request.getAcnt();
        List<DetailInfo> list = new ArrayList<>(16);
        // Rows are filtered by the customer id of the request context together with account,
        // currency and the request's date range.
        for (OverseaDetail line : OverseaDBHelper.getDetails(RequestContextUtils.getCustomId(), acnt.getAccNo(),
                request.getBankCurrency(), request.getStartDate(), request.getEndDate())) {
            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acnt.getAccNo());
            detail.setAccName(acnt.getAccName());
            detail.setCurrency(line.getCurrency());
            detail.setTransDate(line.getTxDate());
            // Rows carry only a date, so the transaction time is midnight of that day.
            detail.setTransTime(line.getTxDate().atStartOfDay());
            // Any flag other than DEBIT, including null, counts as credit. The unused side is set
            // to zero.
            boolean debit = "DEBIT".equals(line.getCordFlag());
            detail.setDebitAmount(debit ? line.getTxAmt() : BigDecimal.ZERO);
            detail.setCreditAmount(debit ? BigDecimal.ZERO : line.getTxAmt());
            detail.setOppAccNo(line.getBenefitAccNo());
            detail.setOppAccName(line.getBenefitAccName());
            detail.setOppBankName(line.getBenefitBankName());
            detail.setExplanation(line.getExplanation());
            detail.setTransType(line.getTransType());
            detail.setBankDetailNo(line.getDetail_no());
            // ExtField1 holds the trimmed, lower-cased reference that the MT940 handler stored. It
            // is passed on as the paying side's detail sequence id.
            detail.setPayBankDetailSeqID(line.getExtField1());
            JSONObject json = new JSONObject();
            json.put("detail_no", line.getDetail_no());
            json.put("file", line.getDetailFileName());
            // The detail number and file name are stored under the keys detail_no and file.
            detail.setJsonMap(json.toJSONString());
            list.add(detail);
        }
        return new EBBankDetailResponse(list);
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
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细（取自银行的MT940/MT942文件）", "DetailImpl_0", "ebg-aqap-banks-citi-dc");
    }
}
