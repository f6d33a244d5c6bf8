/*
 * Queries the current-day balance of one account through the bank's open API SDK. balance builds a
 * QACCBAL business body with the transaction date and time, a new sequence number, the cis and
 * login id read from the bank parameters, and a single record line for the requested account and
 * currency. It sends the body with the shared base URL and client from GetStore, logs both request
 * and response as JSON, and hands the response to BalanceParser.parseTodayBalance. Any exception
 * along the way, including the parser's own service exceptions, is logged and rethrown as a
 * service exception whose text joins the error message and its cause.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balance;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseAccountQaccbalRequestV1;
import com.icbc.api.response.MybankEnterpriseAccountQaccbalResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

import net.sf.json.JSONObject;

/**
 * 查询当日余额
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public String getDeveloper() {
        return "jdoe";
    }
    @Override
    public String getBizCode() {
        // Same code as the transCode put into the request body in balance.
        return "QACCBAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当日余额", "BalanceImpl_0", "ebg-aqap-banks-icbc-opa");
    }

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest rqst) {
        // The service URL is plain string concatenation with URI, so the stored base URL has to
        // end with a slash for the path to be well formed.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/account/qaccbal/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestBizV1 bizContent = new MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestBizV1();
            Date date = new Date();
            bizContent.setTransCode("QACCBAL");
            bizContent.setTranDate(TestDateUtil.getDate());  // 交易日期
            // Time to the millisecond with no separators, e.g. 14:05:09.123 becomes "140509123".
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS")); // 交易时间
            bizContent.setLanguage("zh_CN");
            // The body's sequence number and the message id passed to execute come from two
            // separate gen18Sequence calls.
            bizContent.setfSeqno(Sequence.gen18Sequence());
            // Matches the single record added to rds below.
            bizContent.setTotalNum(1);
            bizContent.setCis(RequestContextUtils.getBankParameterValue("cis"));
            bizContent.setBankCode("102");
            // 登录号
            String cer_name = RequestContextUtils.getBankParameterValue("cer_name");
            bizContent.setLoginId(cer_name);
            // A null account makes the getAccNo call below throw; the catch block turns that into
            // a service exception.
            BankAcnt acnt = rqst.getAcnt();
            ArrayList<MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestRdV1> rds = new ArrayList<>();
            MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestRdV1 rd=new MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestRdV1();
            //账号
            rd.setAccountNo(acnt.getAccNo());
            //币种
            rd.setCurrency(rqst.getBankCurrency());
            //序号
            rd.setiSeqno("1");
            //账号类型
            rd.setBankType("102");
            rds.add(rd);
            bizContent.setRd(rds);
            MybankEnterpriseAccountQaccbalRequestV1 request = new MybankEnterpriseAccountQaccbalRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);

            logger.info("余额查询银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // The client call throws on transport or SDK errors, which land in the catch block
            // below.
            MybankEnterpriseAccountQaccbalResponseV1 response = client.execute(request, Sequence.gen18Sequence());
            logger.info("余额查询银行返回参数:\n" + JSONObject.fromObject(response).toString()) ;
            // Non-success results are raised by the parser as service exceptions, and these are
            // caught and wrapped again by the catch below.
            return new BalanceParser().parseTodayBalance(rqst, response);
        } catch (Exception e) {
            logger.error("balance error :", e);
            // With a cause, its toString is appended after "||" (e.g. "Read timed
            // out||java.net.SocketTimeoutException: Read timed out"); with no cause nothing is
            // appended.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 %s。", "BalanceImpl_7", "ebg-aqap-banks-icbcasia-dc"),
                    e.getMessage() + causeMsg));
        }
    }

    /**
     * balance builds and reads SDK objects directly and calls neither pack nor parse.
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        return null;
    }
}
