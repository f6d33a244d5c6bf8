/*
 * Queries payment results in one round trip: doBiz packs the request, opens a connection, sends,
 * receives, checks the front-machine envelope and hands the bank message to the subclass parse.
 * Each stage is recorded in EBContext's process flag. Unlike the payment path, send or receive
 * failures are not absorbed, so they and front-machine errors all reach the outer catch, and this
 * method sets no payment state on failure.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * 说明：具体代码实现请结合建行银企直联报文格式详解理解。
 */
public abstract class CommonQuerypayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * 该方法为支付结果查询的主要执行逻辑入口。
     * Request和Response分别为银企直联能够识别的请求报文封装对象和响应报文封装对象 。
     * 
     * @param request 直联方标准化的支付查询请求对象 见 {@link BankPayRequest}
     * @return 直联方标准化的支付查询响应对象 见 {@link EBBankPayResponse}
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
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
                // The input stream is nested inside the output stream's try, so both stay open
                // until the reply has been parsed.
                try (InputStream is = this.getInputStream(conn)) {
                    // 响应银行报文
                    String rspStr = recv(is);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    CCBHCBankResponse frontResponse = CommonParser.getFrontResponse(rspStr);
                    // The front machine's code and message are joined into the exception text, and
                    // parse is skipped.
                    if (!frontResponse.isSuccess()) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s","CommonQuerypayImpl_1", "ebg-aqap-banks-ccb-ccip", new Object[0]),frontResponse.getResponseCode()+frontResponse.getResponseMessage()));
                    }
                    rspStr = frontResponse.getBankMsg();
                    parse(request, rspStr);
                }
                // The response wraps the request's own payment infos as parse left them.
                return new EBBankPayResponse(request.getPaymentInfos());
            }
        } catch (Exception e) {
            // The failure is recorded on EBContext and then wrapped as a service exception.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
