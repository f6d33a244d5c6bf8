/*
 * Queries payment results page by page: doBiz repeats process, which is one full
 * pack-send-receive-parse round trip, until isLastPage reports true. Paging state is held behind
 * setCurrentPage, getCurrentPage, setLastPage and isLastPage, and doBiz resets it to page 1 and
 * not-last before looping. Front-machine errors abort the whole query by throwing, and no payment
 * state is changed here.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * 说明：具体代码实现请结合建行银企直联报文格式详解理解。
 */
public abstract class CommonQueryPayPageImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfoList = new ArrayList<>(16);
        // The paging state is reset at the start of each query, so a reused instance starts again
        // at page 1.
        setCurrentPage("1");
        setLastPage(false);
        EBBankPayResponse response;
        try {
            // The loop exits only when isLastPage returns true, so the flag has to be set during
            // process or the query repeats.
            do {
                response = process(request);
                // The list is cleared before each add, so it ends up holding only the last page's
                // payment infos, not a merge of all pages.
                paymentInfoList.clear();
                paymentInfoList.addAll(response.getPaymentInfos());
                // For example, after page "1" is processed, page becomes 2 and is stored before
                // isLastPage is checked.
                int page = Integer.parseInt(getCurrentPage());
                page++;
                // 逻辑处理节点, 当前分页
                setCurrentPage(page);

            } while (!isLastPage());
        } catch (Exception e) {
            // Exceptions from process have already been wrapped and recorded there, and they are
            // wrapped once more here.
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(paymentInfoList);
    }
    public EBBankPayResponse process(BankPayRequest request) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String rqstStr = this.pack(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            // 创建银行连接，一般我们把它里面的细节封装起来-- stream 或者 Socket都可以进一步封装
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection conn = this.getConnection(factory);
            this.openConnection(conn);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (OutputStream os = this.getOutputStream(conn)) {
                // 发送银行报文
                this.send(os, rqstStr);
                try (InputStream is = this.getInputStream(conn)) {
                    // 响应银行报文
                    String rspStr = recv(is);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    CCBHCBankResponse frontResponse = CommonParser.getFrontResponse(rspStr);
                    // A failed front response throws at once, parse is skipped, and the outer
                    // catch records the failure on EBContext.
                    if (!frontResponse.isSuccess()) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s","CommonQuerypayImpl_1", "ebg-aqap-banks-ccb-ccip", new Object[0]),frontResponse.getResponseCode()+frontResponse.getResponseMessage()));
                    }
                    rspStr = frontResponse.getBankMsg();
                    // 解析银行报文
                    parse(request, rspStr);
                }
                // This return happens after the input stream is closed, and the output stream
                // closes when the enclosing try ends.
                return new EBBankPayResponse(request.getPaymentInfos());
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
