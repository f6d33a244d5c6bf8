/*
 * Builds the XML elements and strings sent toward the bank through the front proxy.
 * packCommonHeader produces the Transaction_Header block and packComEntity the request body block.
 * Each mixes fixed values, the current local date and time, and per-bank parameters read from
 * RequestContextUtils. The shorter overloads only pass default arguments to the full ones.
 * packFileRequest wraps an already built message in the frontProxyRequst envelope and serializes
 * it with the request charset.
 */
package kd.ebg.aqap.banks.cdb.ccip.common;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class CommonPacker {

    /**
     * 组装通用报文头
     *
     * @param sysTXCode 交易代码
     * @param sequence  唯一序列号
     * @param traceID   交易跟踪标识
     * @param nextPage  下一页页码
     */
    public static Element packCommonHeader(String sysTXCode, String sequence, String traceID, String nextPage) {
        Element root = new Element("Transaction_Header");
        JDomExtUtils.addChildCDData(root, "SYS_TX_CODE", sysTXCode);
        // Request length is sent as the constant 1021, not measured from the message being built.
        String sysReqLen = "1021";
        JDomExtUtils.addChildCDData(root, "SYS_REQ_LEN", sysReqLen);
        //SYS_REQ_TIME 请求时间格式 HHmmssSSS
        final LocalDateTime dateTime = LocalDateTime.now();
        // Formats the current time to nine digits, for example 14:05:09.123 gives 140509123; any
        // formatting failure becomes a service exception with a localized message.
        try {
            JDomExtUtils.addChildCDData(root, "SYS_REQ_TIME", dateTime.format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("时间格式化错误。", "CommonPacker_0",
                    "ebg-aqap-banks-cdb-ccip", new Object[0]), e);
        }
        String vsrn = "01";
        JDomExtUtils.addChildCDData(root, "SYS_TX_VRSN", vsrn);
        //TXN_DT 交易日期
        JDomExtUtils.addChildCDData(root, "TXN_DT", getDate());
        //TXN_TM 交易时间
        JDomExtUtils.addChildCDData(root, "TXN_TM", getDateTime());
        // Operator, tenant, customer number and IP all come from bank parameters of the current
        // request context, so the header depends on that request's bank configuration.
        String opNo = RequestContextUtils.getBankParameterValue("cusopr") ;
        JDomExtUtils.addChildCDData(root, "TXN_STFF_ID", opNo);
        String entid = RequestContextUtils.getBankParameterValue("entid");
        JDomExtUtils.addChildCDData(root, "MULTI_TENANCY_ID", entid);
        String lngId = "zh-cn";
        JDomExtUtils.addChildCDData(root, "LNG_ID", lngId);
        // Page size is fixed at 100 records, while the caller's nextPage value fills PAGE_JUMP.
        JDomExtUtils.addChildCDData(root, "REC_IN_PAGE", "100");
        JDomExtUtils.addChildCDData(root, "PAGE_JUMP", nextPage);
        JDomExtUtils.addChildCDData(root, "STS_TRACE_ID", traceID);
        String coustomerNo = RequestContextUtils.getBankParameterValue("CoustomerNo");
        JDomExtUtils.addChildCDData(root, "CHNL_CUST_NO", coustomerNo);
        // IttParty_Jrnl_No carries the caller's sequence argument unchanged.
        JDomExtUtils.addChildCDData(root, "IttParty_Jrnl_No", sequence);
        String ip = RequestContextUtils.getBankParameterValue("ip");
        JDomExtUtils.addChildCDData(root, "Txn_Itt_IP_Adr", ip);
        return root;
    }

    /**
     * 组装通用报文头
     */
    public static Element packCommonHeader(String sysTXCode, String sequence) {
        // Default for single-page calls: an empty trace ID and PAGE_JUMP set to 1.
        return packCommonHeader(sysTXCode, sequence, "", "1");
    }

    /**
     * 发送给前置机的报文主体
     *
     * @param proCode  产品代码
     * @param sequence 业务流水号
     */
    public static Element packComEntity(String proCode, String sequence) {
        // Defaults the sub-channel and anti-forgery node IDs to fifteen zeros, the upload file
        // name to empty and the function code to 01.
        return packComEntity(proCode, "000000000000000", "000000000000000", "", sequence, "01");
    }

    /**
     * 发送给前置机的报文主体
     *
     * @param proCode      产品代码
     * @param schlNo       子渠道代码
     * @param fwctlNodeID  防伪节点ID
     * @param fileName     待上传的最初始文件名称
     * @param sequence     业务流水号
     * @param functionCode 功能代码
     */
    public static Element packComEntity(String proCode, String schlNo, String fwctlNodeID,
                                        String fileName, String sequence, String functionCode) {
        // 主体标签
        Element root = new Element("request");
        // 产品代码
        JDomExtUtils.addChildCDData(root, "ASPD_ECD", proCode);
        // 子渠道代码
        JDomExtUtils.addChildCDData(root, "SChl_No", schlNo);
        // 防伪节点ID
        JDomExtUtils.addChildCDData(root, "FwCtl_Node_ID", fwctlNodeID);
        // 发起方业务日期
        JDomExtUtils.addChildCDData(root, "IttParty_Bsn_Dt", getDate());
        // 集团ID
        String grpid = RequestContextUtils.getBankParameterValue("grpid");
        JDomExtUtils.addChildCDData(root, "Grp_ID", grpid);
        // 客户ID
        String cstid = RequestContextUtils.getBankParameterValue("cstid");
        JDomExtUtils.addChildCDData(root, "Cst_ID", cstid);
        // 主要账户号
        String primarno = RequestContextUtils.getBankParameterValue("primarno");
        // Group, customer and primary account come from bank parameters; the root and account IDs
        // that follow are sent empty and the 24-hour flag and time zone are fixed.
        JDomExtUtils.addChildCDData(root, "Prim_AR_No", primarno);
        // 根节点账户ID
        JDomExtUtils.addChildCDData(root, "Root_Node_PdAr_ID", "");
        // 账户ID
        JDomExtUtils.addChildCDData(root, "PdAr_ID", "");
        // 是否为24小时服务标志
        JDomExtUtils.addChildCDData(root, "SvM24Hr_Ind", "0");
        // 时区
        JDomExtUtils.addChildCDData(root, "Tmzon_ECD", "08");
        // 请求上传文件名称
        JDomExtUtils.addChildCDData(root, "Rqs_Upload_File_Nm", fileName);
        // 合作商上传分配企业ID
        String entid = "0000" + RequestContextUtils.getBankParameterValue("entid");
        // The entid parameter gets a 0000 prefix here, so 123456 becomes 0000123456, whereas the
        // header's MULTI_TENANCY_ID sends entid without the prefix.
        JDomExtUtils.addChildCDData(root, "Cmpt_Ent_ID", entid);
        // 工作流业务流水号
        JDomExtUtils.addChildCDData(root, "WF_BIZ_ID", sequence);
        // 多交易程序类型
        JDomExtUtils.addChildCDData(root, "WF_MNPLT_TP", functionCode);
        // 工作流功能ID(服务码)
        JDomExtUtils.addChildCDData(root, "WF_FCN_ID", "");
        // CCstTr_ID客户交易流水
        String ccsttrid = RequestContextUtils.getBankParameterValue("ccsttrid");
        JDomExtUtils.addChildCDData(root, "CCstTr_ID", ccsttrid);
        // CCstTrNdID客户交易流水
        String ccstrndid = RequestContextUtils.getBankParameterValue("ccsttrnddid");
        JDomExtUtils.addChildCDData(root, "CCstTrNdID", ccstrndid);
        return root;
    }

    /**
     * 打包给前置机
     *
     * @param type     请求类型
     * @param fileName 文件名
     * @param content  发送给金蝶前置机的报文
     */
    public static String packFileRequest(String type, String fileName, String content) {
        // Envelope layout: header carries a freshly generated sequence and the request type, and
        // body carries the message content and the file name.
        Element root = new Element("frontProxyRequst");
        //HEADER
        Element heaser = JDomExtUtils.addChild(root, "header");
        //唯一流水号
        JDomExtUtils.addChildCDData(heaser, "sequnce", Sequence.genSequence());
        //报文类型
        JDomExtUtils.addChildCDData(heaser, "type", type);
        //主体标签
        Element body = JDomExtUtils.addChild(root, "body");
        //文件内容
        JDomExtUtils.addChildCDData(body, "bankFile", content);
        //文件名
        JDomExtUtils.addChildCDData(body, "fileName", fileName);
        // Serialized with the charset of the current request context.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 获取8位当前日期 yyyyMMdd
     */
    private static String getDate() {
        // Eight digits for the local date, year first, from its own clock read.
        final LocalDateTime dateTime = LocalDateTime.now();
        return dateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    /**
     * 获取6位当前时间 HHmmss
     */
    private static String getDateTime() {
        // Six-digit local time from a separate clock read, so it can differ from SYS_REQ_TIME
        // taken earlier in the header.
        final LocalDateTime dateTime = LocalDateTime.now();
        return dateTime.format(DateTimeFormatter.ofPattern("HHmmss"));
    }

}
