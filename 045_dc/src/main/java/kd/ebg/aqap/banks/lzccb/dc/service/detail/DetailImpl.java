/*
 * Queries account transaction details with business code 200110 and maps each returned row to a
 * DetailInfo. pack builds the head and body through RequestPacker. parse checks that the reply
 * succeeded, reads the record and field counts from the body and file_flag from the head, and has
 * ResponseParser get the content text and split it into a grid of strings. parseRecord then maps
 * each row by fixed column position. Missing counts or counts of zero produce an empty detail
 * response.
 */
package kd.ebg.aqap.banks.lzccb.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.lzccb.dc.service.utils.CommonUtil;
import kd.ebg.aqap.banks.lzccb.dc.service.utils.RequestPacker;
import kd.ebg.aqap.banks.lzccb.dc.service.utils.ResponseParser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail,IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        Element head = RequestPacker.getHeadPackerData("200110", "0", Sequence.genSequence());
        Element body = RequestPacker.getDetailRequestBody(bankDetailRequest);
        return RequestPacker.getRequest(head, body);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String res) {
        // The request is not used; the result depends only on the reply text.
        return parseTodayDetail(res);
    }

    public EBBankDetailResponse parseTodayDetail(String response) {
        Element element = CommonUtil.getResponseElement(response);
        CommonUtil.resSuccessCheck(element);
        //获取接口返回的body体内容
        Element body = element.getChild("body");
        Element head = element.getChild("head");
        //获取返回的交易条数
        String recordNumStr =body.getChildTextTrim("record_num");
        //获取返回报文的字段数
        String fieldNumStr =body.getChildTextTrim("field_num");
        String fileFlag = head.getChildTextTrim("file_flag");
        String[] detailArray = null;
        List<DetailInfo> details = new ArrayList<>(16);
        //交易信息为空的情况处理以及结果解析
        if(StringUtils.isEmpty(fieldNumStr) || StringUtils.isEmpty(recordNumStr)){
            logger.info("====本次交易明细查询返回结果为空，无交易明细===");
            return new EBBankDetailResponse(details);
        }
        //返回的交易次数和返回报文字段数有一个为0表示本次返回结果为空
        int fieldNum = Integer.parseInt(fieldNumStr);
        int recordNum = Integer.parseInt(recordNumStr);
        // Both counts must be positive. For example, field_num 40 with record_num 0 goes to the
        // else branch and returns no details.
        if(fieldNum > 0 && recordNum > 0 ){
            // The content is taken from the body together with file_flag, then split using the two
            // counts.
            String content = ResponseParser.resContentHandle(body,fileFlag);
            String[][] rs = ResponseParser.parseContent(content, recordNum, fieldNum);
            // The loop runs over the rows parseContent actually returned, not over recordNum.
            for (int k = 0; k < rs.length; k++) {
                detailArray = rs[k];
                DetailInfo detailInfo = parseRecord(detailArray);
                details.add(detailInfo);
            }
            logger.info("===解析<交易明细>报文结束===");
            return new EBBankDetailResponse(details);
        }else{
            logger.info("===本次交易明细查询返回结果为空，无交易明细===");
            return new EBBankDetailResponse(details);
        }
    }

    /**
     * Maps one row by position: the inline comments name each index. The highest fixed index read
     * is 35, so a row needs at least 36 fields, and the platform serial number is always taken
     * from the last field.
     */
    private DetailInfo parseRecord(String[] detailArray){
        DetailInfo detailInfo = new DetailInfo();
        detailInfo.setAccNo(detailArray[1]);//账户
        detailInfo.setAccName(detailArray[7]);//账户名称
        detailInfo.setOppAccNo(detailArray[8]);//交易对方账户
        detailInfo.setOppAccName(detailArray[10]);//交易对方户名
        detailInfo.setBankName(detailArray[11]);//交易对方开户行
        detailInfo.setCurrency(detailArray[2]);//币种
        //交易日期和交易时间处理
        String tranDate = detailArray[3];
        String tranTime = detailArray[4];
        if(!StringUtils.isEmpty(tranDate)){
            detailInfo.setTransDate(LocalDateUtil.parserDate(tranDate));
            //解析交易时间
            if(!StringUtils.isEmpty(tranTime)){
                // The time text is appended to the date text so that one string gives the full
                // time stamp.
                tranDate = tranDate + tranTime;
                detailInfo.setTransTime(LocalDateUtil.parseDateTime(tranDate));
            }else{
                // With no time given, six zeros are appended as the time part, so a time stamp is
                // still set.
                detailInfo.setTransTime(LocalDateUtil.parseDateTime(tranDate+"000000"));
            }
        }else{
            // An empty date leaves both the transaction date and the transaction time unset.
            logger.info("====返回的tr_acdt为空====");
        }
        //获取交易方向
        String tranFlag = detailArray[23];
        String amt = detailArray[24];
        // The direction flag is compared ignoring case. For example, flag "c" with amount "120.50"
        // sets credit to 120.50 and debit to 0.00. A flag other than D or C leaves both amounts
        // unset.
        if("D".equalsIgnoreCase(tranFlag)){
            //借方
            detailInfo.setDebitAmount(new BigDecimal(amt));//借方金额
            detailInfo.setCreditAmount(new BigDecimal("0.00"));//贷方金额
        }else if("C".equalsIgnoreCase(tranFlag)){
            //贷方
            detailInfo.setDebitAmount(new BigDecimal("0.00"));//借方金额
            detailInfo.setCreditAmount(new BigDecimal(amt));//贷方金额
        }
        String postscript = detailArray[35];//附言
        String summary = detailArray[34];//备注（摘要）
        // The postscript in column 35 is preferred as the explanation; the summary in column 34 is
        // used only when the postscript is empty.
        if(!StringUtils.isEmpty(postscript)){
            detailInfo.setExplanation(postscript);
        }else {
            detailInfo.setExplanation(summary);
        }
        //解析KD标记，获取用于智能对账使用的回单号
        if(postscript != null && postscript.indexOf("@KD")>= 0){
            DetailSysFiled.set(detailInfo, "KDRetFlag", postscript.substring(0,postscript.indexOf("@KD")));
        }
        //获取交易后账户余额
        String balance = detailArray[25];
        detailInfo.setBalance(new BigDecimal(balance));
        //设置流水信息
        JSONObject receiptJson = new JSONObject();
        receiptJson.put("serial_no",detailArray[0]);//序号
        receiptJson.put("acno",detailArray[1]);//账号
        receiptJson.put("cur_code",detailArray[2]);//币种
        receiptJson.put("tr_acdt",detailArray[3]);//交易日期
        receiptJson.put("platform_serial_no",detailArray[detailArray.length-1]);//平台流水号
        detailInfo.setJsonMap(receiptJson.toJSONString());
        return detailInfo;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 业务代码
     */
    @Override
    public String getBizCode() {
        // This must match the code that pack puts in the request head.
        return "200110";
    }

    /**
     * 业务描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户明细","DetailImpl_0",
                "ebg-aqap-banks-lzccb-dc", new Object[0]);
    }

}
