// Replaces the SM2 extension's com.itextpdf.signatures.SM2PdfSigner (iText 7 based, not available): signs a PDF
// with Apache PDFBox (incremental update, visible stamp widget) and a detached CMS built with BouncyCastle.
package com.itextpdf.signatures;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.StampingProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public class SM2PdfSigner extends PdfSigner {

	/** Room for the CMS when the caller gives no estimate (signature, certificates, time-stamp token). */
	private static final int DEFAULT_SIGNATURE_SIZE = 12288;

	private PdfDocument document;
	private OutputStream out;
	private Calendar signDate = Calendar.getInstance();
	private PdfSignatureAppearance appearance = new PdfSignatureAppearance();

	/** Always writes an incremental update (append mode): earlier revisions and their signatures stay as they are. */
	public SM2PdfSigner(PdfReader reader, OutputStream out, StampingProperties properties) throws IOException {
		this.document = new PdfDocument(reader);
		this.out = out;
	}

	public PdfDocument getDocument() {
		return document;
	}

	/** Only approval signatures are made here; a certification (DocMDP) level is not supported. */
	public void setCertificationLevel(int certificationLevel) {
		if (certificationLevel != NOT_CERTIFIED) {
			throw new UnsupportedOperationException("certification level " + certificationLevel + " is not supported");
		}
	}

	public void setSignDate(Calendar signDate) {
		this.signDate = signDate;
	}

	public PdfSignatureAppearance getSignatureAppearance() {
		return appearance;
	}

	/**
	 * Adds a signature field with the stamp on the appearance's page and writes the document with an
	 * adbe.pkcs7.detached CMS over the byte range. CRLs and OCSP are not embedded (the seal service passes none).
	 */
	public void signDetached(IExternalDigest externalDigest, IExternalSignature externalSignature, Certificate[] chain, Collection<?> crlList,
			IOcspClient ocspClient, NetOneTSAClient tsaClient, int estimatedSize, CryptoStandard sigtype) throws IOException, GeneralSecurityException {
		PDDocument doc = document.getPDDocument();
		try {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setName(((X509Certificate) chain[0]).getSubjectX500Principal().getName());
			signature.setReason(appearance.getReason());
			signature.setLocation(appearance.getLocation());
			signature.setSignDate(signDate);
			SignatureOptions options = new SignatureOptions();
			options.setPage(appearance.getPageNumber() - 1);
			// With no estimate, iText's PdfSigner adds room to its base size for each CRL, an OCSP
			// client and a time-stamp client it is given; this stub instead reserves the fixed
			// DEFAULT_SIGNATURE_SIZE for any estimate of zero or below, however large the chain or
			// the time-stamp token.
			options.setPreferredSignatureSize(estimatedSize > 0 ? estimatedSize : DEFAULT_SIGNATURE_SIZE);
			doc.addSignature(signature, options);
			for (PDSignatureField field : doc.getSignatureFields()) {
				if (field.getCOSObject().getDictionaryObject(COSName.V) == signature.getCOSObject()) {
					drawStamp(doc, field.getWidgets().get(0));
				}
			}
			ExternalSigningSupport signing = doc.saveIncrementalForExternalSigning(out);
			signing.setSignature(buildCms(IOUtils.toByteArray(signing.getContent()), externalDigest, externalSignature, chain, tsaClient));
		} finally {
			doc.close();
		}
	}

	private void drawStamp(PDDocument doc, PDAnnotationWidget widget) throws IOException {
		Rectangle rect = appearance.getPageRect();
		widget.setRectangle(new PDRectangle(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
		PDAppearanceStream stream = new PDAppearanceStream(doc);
		stream.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
		stream.setResources(new PDResources());
		PDPageContentStream content = new PDPageContentStream(doc, stream);
		content.drawImage(PDImageXObject.createFromByteArray(doc, appearance.getSignatureGraphic().getData(), "stamp"), 0, 0, rect.getWidth(), rect.getHeight());
		content.close();
		PDAppearanceDictionary appearanceDictionary = new PDAppearanceDictionary();
		appearanceDictionary.setNormalAppearance(stream);
		widget.setAppearance(appearanceDictionary);
	}

	/** SignedData with signed attributes contentType and messageDigest, the chain, and the time-stamp token if asked. */
	private byte[] buildCms(byte[] content, IExternalDigest externalDigest, IExternalSignature externalSignature, Certificate[] chain,
			NetOneTSAClient tsaClient) throws IOException, GeneralSecurityException {
		String hashAlgorithm = externalSignature.getHashAlgorithm();
		// keys are RSA or SM2 (an SM2 key may call itself EC)
		String keyAlgorithm = "RSA".equalsIgnoreCase(externalSignature.getEncryptionAlgorithm()) ? "RSA" : "SM2";
		AlgorithmIdentifier signatureAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder().find(hashAlgorithm + "with" + keyAlgorithm);
		AlgorithmIdentifier digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(signatureAlgorithm);

		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
		byte[] hash = externalDigest.getMessageDigest(hashAlgorithm).digest(content);
		attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hash))));
		DERSet signedAttributes = new DERSet(attributes);
		byte[] signatureValue = externalSignature.sign(signedAttributes.getEncoded(ASN1Encoding.DER));

		DERSet unsignedAttributes = null;
		if (tsaClient != null) {
			ASN1Primitive token = ASN1Primitive.fromByteArray(tsaClient.getTimeStampToken(signatureValue));
			unsignedAttributes = new DERSet(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(token)));
		}
		ASN1EncodableVector certificates = new ASN1EncodableVector();
		for (Certificate certificate : chain) {
			certificates.add(ASN1Primitive.fromByteArray(certificate.getEncoded()));
		}
		org.bouncycastle.asn1.x509.Certificate signer = org.bouncycastle.asn1.x509.Certificate.getInstance(chain[0].getEncoded());
		SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(signer)), digestAlgorithm, signedAttributes,
				signatureAlgorithm, new DEROctetString(signatureValue), unsignedAttributes);
		SignedData signedData = new SignedData(new DERSet(digestAlgorithm), new ContentInfo(PKCSObjectIdentifiers.data, null),
				new DERSet(certificates), null, new DERSet(signerInfo));
		return new ContentInfo(PKCSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
	}
}
