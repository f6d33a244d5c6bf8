/*
 * Builds the JDOM request elements sent to the bank: a Transaction_Header with code, timestamps,
 * customer parameters and paging, a request root with product code and customer identifiers, and a
 * file list block added to that root. Every value is written as CDATA through JDomExtUtils.
 * Customer fields are read from the bank parameters of the current EBContext, so calls need an
 * active context. The shorter overloads fill in a freshly generated sequence and default values,
 * then delegate to the widest form.
 */
package kd.ebg.aqap.banks.cexim.dc.util;

import java.time.LocalDateTime;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class CommonPacker {

    /**
     * For non-paged calls: size, page and STS_TRACE_ID go out as empty strings.
     */
    public static Element createSystemHead(final String transCode) {
        return createSystemHead(transCode, Sequence.gen18Sequence(), "", "", "");
    }

    public static Element createSystemHead(final String transCode, String size, String pageNo, String stsTraceId) {
        return createSystemHead(transCode, Sequence.gen18Sequence(), size, pageNo, stsTraceId);
    }

    /**
     * One LocalDateTime is read once, so SYS_REQ_TIME, TXN_DT and TXN_TM always agree, even across
     * a second boundary.
     */
    public static Element createSystemHead(final String transCode, final String sequence, String size, String pageNo, String stsTraceId) {
        Element systemHead = new Element("Transaction_Header");
        JDomExtUtils.addChildCDData(systemHead, "SYS_TX_CODE", transCode);
        JDomExtUtils.addChildCDData(systemHead, "SYS_MSG_LEN", "0123456789");
        LocalDateTime now = LocalDateTime.now();
        JDomExtUtils.addChildCDData(systemHead, "SYS_REQ_TIME", LocalDateUtil.formatDate(now, "yyyyMMddHHmmssSSS"));
        JDomExtUtils.addChildCDData(systemHead, "SYS_TX_VRSN", "01");
        JDomExtUtils.addChildCDData(systemHead, "TXN_DT", LocalDateUtil.formatDate(now, "yyyyMMdd"));
        JDomExtUtils.addChildCDData(systemHead, "TXN_TM", LocalDateUtil.formatDate(now, "HHmmss"));
        JDomExtUtils.addChildCDData(systemHead, "TXN_STFF_ID", EBContext.getContext().getParameter().getBankParameter("cust_no"));
        JDomExtUtils.addChildCDData(systemHead, "MULTI_TENANCY_ID", "CN000");
        JDomExtUtils.addChildCDData(systemHead, "LNG_ID", "zh-cn");
        JDomExtUtils.addChildCDData(systemHead, "STS_TRACE_ID", stsTraceId);
        JDomExtUtils.addChildCDData(systemHead, "CHNL_CUST_NO", EBContext.getContext().getParameter().getBankParameter("cust_id"));
        JDomExtUtils.addChildCDData(systemHead, "IttParty_Jrnl_No", sequence);
        // The channel IP comes from the bank configuration and is not detected from the host.
        String ip = EBContext.getContext().getParameter().getBankParameter("ip");
        JDomExtUtils.addChildCDData(systemHead, "Txn_Itt_IP_Adr", ip);
        // Paging values are copied as given, and empty strings are sent when not paging.
        JDomExtUtils.addChildCDData(systemHead, "REC_IN_PAGE", size);
        JDomExtUtils.addChildCDData(systemHead, "PAGE_JUMP", pageNo);

        return systemHead;
    }

    /**
     * Appends a FILE_LIST_PACK to the given request and returns that same element. It always
     * declares exactly one file, using the caller's name and the node's MD5 as Msg_Smy; the node's
     * own file name is not used here.
     */
    public static Element packFileEntity(Element request, FileInfoNode fileInfoNode, String fileName) {
        Element FILE_LIST_PACK = JDomExtUtils.addChild(request, "FILE_LIST_PACK");
        JDomExtUtils.addChildCDData(FILE_LIST_PACK, "FILE_NUM", "1");
        Element FILE_INFO = JDomExtUtils.addChild(FILE_LIST_PACK, "FILE_INFO");
        JDomExtUtils.addChildCDData(FILE_INFO, "FILE_NAME", fileName);
        JDomExtUtils.addChildCDData(FILE_INFO, "Msg_Smy", fileInfoNode.getMd5());
        return request;
    }

    /**
     * Only the product code differs between the info and pay variants. Everything else comes from
     * the same defaults.
     */
    public static Element packInfoComEntity() {
        return packComEntity("00000058");
    }

    public static Element packPayComEntity() {
        return packComEntity("00000057");
    }

    public static Element packPayComEntity(String sequence) {
        return packComEntity("00000057", sequence);
    }

    public static Element packComEntity(String proCode) {
        return packComEntity(proCode, Sequence.gen18Sequence());
    }

    /**
     * Defaults are zero-filled SChl_No and FwCtl_Node_ID, no upload file name, and WF_MNPLT_TP
     * "01".
     */
    public static Element packComEntity(String proCode, String sequence) {
        return packComEntity(proCode, "000000000000000", "000000000000000", "", sequence, "01");
    }

    /**
     * Child order follows the calls below, with the customer identifiers placed between
     * IttParty_Bsn_Dt and Root_Node_PdAr_ID. The business date is today's local date.
     */
    public static Element packComEntity(String proCode, String schlNo, String fwctlNodeID, String fileName, String sequence, String functionCode) {
        IParameter parameter = EBContext.getContext().getParameter();
        Element root = new Element("request");
        JDomExtUtils.addChildCDData(root, "ASPD_ECD", proCode);
        JDomExtUtils.addChildCDData(root, "SChl_No", schlNo);
        JDomExtUtils.addChildCDData(root, "FwCtl_Node_ID", fwctlNodeID);
        JDomExtUtils.addChildCDData(root, "IttParty_Bsn_Dt", LocalDateUtil.formatDate(LocalDateTime.now(), "yyyyMMdd"));
        detailcomentity(root, parameter);

        JDomExtUtils.addChildCDData(root, "Root_Node_PdAr_ID", "");
        JDomExtUtils.addChildCDData(root, "PdAr_ID", "");
        JDomExtUtils.addChildCDData(root, "SvM24Hr_Ind", "0");

        JDomExtUtils.addChildCDData(root, "Tmzon_ECD", "08");
        JDomExtUtils.addChildCDData(root, "Rqs_Upload_File_Nm", fileName);
        JDomExtUtils.addChildCDData(root, "Cmpt_Ent_ID", "0000CN000");
        JDomExtUtils.addChildCDData(root, "WF_BIZ_ID", sequence);
        JDomExtUtils.addChildCDData(root, "WF_MNPLT_TP", functionCode);
        JDomExtUtils.addChildCDData(root, "WF_FCN_ID", "");
        JDomExtUtils.addChildCDData(root, "CCstTr_ID", parameter.getBankParameter("ccsttr_id"));
        JDomExtUtils.addChildCDData(root, "CCstTrNdID", parameter.getBankParameter("ccsttrndd_id"));
        return root;
    }

    /**
     * An empty grp_id is written as an empty element, while cst_id and primar_no are written
     * exactly as read.
     */
    private static void detailcomentity(Element root, IParameter parameter) {
        String grpid = parameter.getBankParameter("grp_id");
        JDomExtUtils.addChildCDData(root, "Grp_ID", StringUtils.isEmpty(grpid) ? "" : grpid);
        JDomExtUtils.addChildCDData(root, "Cst_ID", parameter.getBankParameter("cst_id"));
        JDomExtUtils.addChildCDData(root, "Prim_AR_No", parameter.getBankParameter("primar_no"));
    }
}
