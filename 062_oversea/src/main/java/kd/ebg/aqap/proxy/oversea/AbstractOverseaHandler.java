/*
 * Serves as the shared base for the oversea file handlers. It sets up and tears down the
 * per-thread bank context around a run and decrypts incoming files when the bank enables PGP. It
 * also offers two readers: one parses a whole file as XML, and one splits SWIFT MT text into
 * blocks. Subclasses call preTask first, handleDecryFile in between, and afterTask in finally.
 * handleDecryFile reads bank parameters from the context that preTask installs.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.proxy.oversea.utils.GetKeyStoreHelper;
import kd.ebg.aqap.proxy.oversea.utils.JDom11Utils;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.aqap.proxy.oversea.utils.PgpHelper;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jdom2.Document;
import org.jdom2.Element;

public abstract class AbstractOverseaHandler extends AbstractBizHandler {
	private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractOverseaHandler.class);

	/**
	 * Installs the handler's context as the thread context before initParameter and the getContext
	 * calls below. It then gives the bank, batch and detail log numbers fresh values from
	 * Sequence.gen18Sequence and loads them into MDC.
	 */
	protected void preTask() {
		EBContext.setContext(context);
		EBContext.initParameter();
		MDCUtil.clearBankMDC();
		EBContext.getContext().setLogger_bank_no(Sequence.gen18Sequence());
		EBContext.getContext().setLogger_batch_no(Sequence.gen18Sequence());
		EBContext.getContext().setLogger_detail_no(Sequence.gen18Sequence());
		EBContext.getContext().setBizName("fileParse");
		EBContext.getContext().setSubBizName("fileParse");
		MDCUtil.initMDC(this.context);
	}

	protected void afterTask() {
		EBContext.destroy();
		// After this the inherited context field is null, so a second run on the same instance
		// installs null unless context is set again.
		context = null;
	}

	public File handleDecryFile(File sourceFile) throws Exception {
		String isNeedPgp = RequestContextUtils.getBankParameterValue("is_need_pgp");
		File needToDeal = null;
		// Only a value equal to "true", ignoring case, turns decryption on. Any other value,
		// including null, returns the source file unchanged.
		if ("true".equalsIgnoreCase(isNeedPgp)) {
			needToDeal = decryPgpFile(sourceFile);
		} else {
			needToDeal = sourceFile;
		}
		return needToDeal;
	}

	protected File decryPgpFile(File sourceFile) throws Exception {
		String privateKeyFileName = GetKeyStoreHelper.getPgpPrivateKey("custom_pgp_private_key");

		char[] password = RequestContextUtils.getBankParameterValue("custom_pgp_private_key_ciper").toCharArray();
		String fileName = sourceFile.getName();
		// Replaces every ".PGP" in the name, matching case. So "PAY.PGP" decrypts to "PAY.TXT" in
		// the original-file directory, while a name ending ".pgp" is kept as is.
		if (fileName.contains(".PGP")) {
			fileName = fileName.replace(".PGP", ".TXT");
		}
		EBContext ebContext = EBContext.getContext();
		File decodeFile = FileCommonUtils
				.getFileByPath(OverseaFileStorageUtil.getOriginalFilePath(ebContext.getBankVersionID())
						+ File.separator + fileName);
		PgpHelper pgp = PgpHelper.getInstance();
		try (FileInputStream in = new FileInputStream(sourceFile);
				FileOutputStream out = new FileOutputStream(decodeFile);) {
			// The key string from GetKeyStoreHelper is turned into a stream in the request
			// charset. Try-with-resources closes both file streams before the success log.
			pgp.decryptStream(in, out,
					IOUtils.toInputStream(privateKeyFileName, RequestContextUtils.getCharset()),
					null, password);
		}
		logger.info("pgp解密成功,解密后文件:" + decodeFile.getAbsolutePath());
		return decodeFile;
	}

	protected Element getRootFromFile(File inputFile, String encode) throws Exception {
		String xmlString = FileUtils.readFileToString(inputFile, encode);
		Document doc = JDom11Utils.str2Doc(xmlString, encode);
		return doc.getRootElement();
	}

	/**
	 * Always reads as UTF-8 and drops any line containing "{1:" through "{4:" anywhere. Other
	 * lines are collected until a line that is exactly "-" or "-}", and that text is wrapped and
	 * parsed as one block. For example, ":20:REF" and ":25:123" followed by "-}" give
	 * "{4:\n:20:REF\n:25:123\n-}". Lines after the last terminator are not returned.
	 */
	protected List<SwiftTextBlock> readFileContentAsString(File mt940File) throws Exception {
		try (InputStreamReader read = new InputStreamReader(
				new FileInputStream(mt940File), "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(read)) {
			String lineTxt = null;
			StringBuilder sb = new StringBuilder();
			List<SwiftTextBlock> result = new ArrayList<>();
			while ((lineTxt = bufferedReader.readLine()) != null) {
				// 跳过报文的块头行
				if (lineTxt.contains("{1:") || lineTxt.contains("{2:") || lineTxt.contains("{3:") || lineTxt.contains("{4:")) {
					continue;
				}
				if ("-".equals(lineTxt) || "-}".equals(lineTxt)) {
					String unParserText = sb.toString().trim();
					unParserText = packToSwiftTextBlock(unParserText);
					SwiftTextBlock textBlock = new SwiftTextBlock();
					textBlock.setUnParserText(unParserText);
					textBlock.parserText();
					result.add(textBlock);
					// 新建字符串对象
					sb = new StringBuilder();
				} else {
					sb.append(lineTxt).append("\n");
				}
			}
			return result;
		} catch (Exception e) {
			logger.error("读取文件" + mt940File.getName() + "发生异常:" + e.getMessage(), e);
			throw e;
		}

	}

	private String packToSwiftTextBlock(String unParserText) {
		return "{4:\n" + unParserText + "\n-}";
	}

}
