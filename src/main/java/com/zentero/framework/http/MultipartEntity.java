/*
 * Assembles a multipart/form-data request body. Text parameters and streams are written straight
 * into an in-memory buffer when added. Files are only recorded with a prebuilt header, and their
 * content is read from disk during writeTo. writeTo emits the buffer, then each file part, then
 * the closing boundary, and reports cumulative progress. getContentLength must add up to exactly
 * what writeTo writes.
 */
package com.zentero.framework.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import com.zentero.framework.LogUtil;

final class MultipartEntity implements HttpEntity {
	private static final byte[] CONTENT_TRANSFER_ENCODING_8BIT = "Content-Transfer-Encoding: 8bit\r\n"
			.getBytes();
	private static final byte[] CRLF = "\r\n".getBytes();
	/**
	 * Both counters are reset at the start of every writeTo, so progress restarts on each write.
	 */
	private int bytesSent;
	private String boundary;
	private byte[] boundaryBytes;
	/**
	 * Holds the addParam and addStream parts in call order; file parts are always written after
	 * all of these, whenever addFile was called.
	 */
	private ByteArrayOutputStream buffer;
	private byte[] closingBoundaryBytes;
	private List<FileParam> files;
	private RequestProgressListener progressListener;
	private int totalBytes;

	MultipartEntity(RequestProgressListener listener) {
		this.buffer = new ByteArrayOutputStream();
		this.files = new ArrayList<FileParam>();
		// A new random boundary per entity; for a UUID u, parts start with "--u\r\n" and the body
		// ends with "--u--\r\n".
		this.boundary = UUID.randomUUID().toString();
		this.boundaryBytes = ("--" + this.boundary + "\r\n").getBytes();
		this.closingBoundaryBytes = ("--" + this.boundary + "--\r\n").getBytes();
		this.progressListener = listener;
	}

	private static byte[] contentDispositionHeader(String name,
			String fileName) {
		return ("Content-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + fileName + "\"\r\n").getBytes();
	}

	private static byte[] contentTypeHeader(String contentType) {
		return ("Content-Type: " + contentType + "\r\n").getBytes();
	}

	private void updateProgress(int count) {
		this.bytesSent += count;
		if (this.progressListener != null)
			this.progressListener.sendRequestProgressMessage(this.bytesSent,
					this.totalBytes);
	}

	/**
	 * Only records the file; its size is read in getContentLength and its bytes in writeTo.
	 */
	final void addFile(String name, File file,
			String fileName, String contentType) {
		this.files.add(new FileParam(name, file, fileName,
				contentType));
	}

	final void addParam(String name, String value) {
		try {
			this.buffer.write(this.boundaryBytes);
			// For name "a" and value "b" this writes the boundary line, the disposition line, the
			// content type, a blank line, "b" and CRLF.
			this.buffer.write( ("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes());
			this.buffer.write(contentTypeHeader("text/plain; charset=UTF-8"));
			this.buffer.write(CRLF);
			this.buffer.write(value.getBytes());
			this.buffer.write(CRLF);
			return;
		} catch (IOException e) {
			LogUtil.logError("HttpMultipartEntity", "addParam to RequestParamBufferStream exception",e);
		}
	}

	final void addStream(String name, String fileName,
			InputStream inputStream, String contentType) {
		try {
			this.buffer.write(this.boundaryBytes);
			this.buffer.write(contentDispositionHeader(name,
					fileName));
			this.buffer.write(contentTypeHeader(contentType));
			this.buffer.write(CONTENT_TRANSFER_ENCODING_8BIT);
			this.buffer.write(CRLF);
			// The whole stream is copied into memory in 4096-byte chunks before any sending.
			byte[] chunk = new byte[4096];
			while (true) {
				int bytesRead = inputStream.read(chunk);
				// At end of stream the part is closed with CRLF and the stream is closed; a close
				// failure is only logged.
				if (bytesRead == -1) {
					this.buffer.write(CRLF);
					this.buffer.flush();
					try {
						inputStream.close();
						return;
					} catch (IOException e) {
						LogUtil.logWarning("HttpMultipartEntity",
								"Cannot close input stream", e);
						return;
					}
				}
				this.buffer.write(chunk, 0, bytesRead);
			}
		} catch (IOException e) {
			// On a read or write failure the stream is closed, then the IOException is rethrown
			// unchecked, since the method declares no throws.
			try {
				inputStream.close();
			} catch (IOException closeError) {
				LogUtil.logWarning("HttpMultipartEntity", "Cannot close input stream", closeError);
			}
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so no cast check happens and the original checked exception
		// propagates as is.
		throw (T) thrown;
	}

	public void consumeContent() {
	}

	/**
	 * Builds the full body in memory by running writeTo, which also fires progress callbacks.
	 */
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writeTo(body);
		return new ByteArrayInputStream(body.toByteArray());
	}

	public Header getContentEncoding() {
		return null;
	}

	public long getContentLength() {
		// For example, a 100-byte buffer and one 1000-byte file with a 150-byte header give 100 +
		// 1000 + 2 + 150, plus 42 for the closing boundary built from a 36-character UUID, which
		// is 1294.
		long length = this.buffer.size();
		for (FileParam fileParam : this.files) {
			long partLength = fileParam.file.length() + CRLF.length
					+ fileParam.header.length;
			if (partLength < 0L) {
				LogUtil.logFailure("HttpMultipartEntity", "get FileParam length failed.");
				// -1 signals an unknown length to the caller.
				return -1L;
			}
			length += partLength;
		}
		return length + this.closingBoundaryBytes.length;
	}

	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary="
				+ this.boundary);
	}

	public boolean isChunked() {
		return false;
	}

	public boolean isRepeatable() {
		// Repeatable because the buffer is not consumed and each file is reopened on every
		// writeTo.
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public void writeTo(OutputStream out) throws IOException {
		this.bytesSent = 0;
		// The length is computed before writing so the listener gets a fixed total; a -1 from
		// getContentLength becomes a total of -1.
		this.totalBytes = (int) getContentLength();
		this.buffer.writeTo(out);
		updateProgress(this.buffer.size());
		for (FileParam fileParam : this.files) {
			out.write(fileParam.header);
			updateProgress(fileParam.header.length);
			// Each file is opened fresh here, so a file deleted after addFile fails at write time.
			FileInputStream fileStream = new FileInputStream(fileParam.file);
			try {
				byte[] chunk = new byte[4096];
				while (true) {
					int bytesRead = fileStream.read(chunk);
					if (bytesRead == -1) {
						out.write(CRLF);
						updateProgress(CRLF.length);
						out.flush();
						try {
							fileStream.close();
						} catch (IOException e) {
							LogUtil.logWarning("HttpMultipartEntity",
									"Cannot close input stream",
									e);
						}
						break;
					} else {
						out.write(chunk, 0, bytesRead);
						updateProgress(bytesRead);
					}
				}
			} finally {
				fileStream.close();
			}
		}
		// With no params or files, the body is only this closing boundary.
		out.write(this.closingBoundaryBytes);
		updateProgress(this.closingBoundaryBytes.length);
	}

	/**
	 * Being an inner class, it builds its header with the enclosing entity's boundary.
	 */
	private final class FileParam {
		byte[] header;
		File file;

		public FileParam(String name, File file,
				String fileName, String contentType) {
			this.header = createHeader(name, fileName,
					contentType);
			this.file = file;
		}

		private byte[] createHeader(String name,
				String fileName, String contentType) {
			ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
			try {
				headerStream.write(boundaryBytes);
				headerStream.write(MultipartEntity
						.contentDispositionHeader(name,fileName));
				headerStream.write(MultipartEntity
						.contentTypeHeader(contentType));
				headerStream.write(MultipartEntity.CONTENT_TRANSFER_ENCODING_8BIT);
				headerStream.write(MultipartEntity.CRLF);
			} catch (IOException e) {
				LogUtil.logError("HttpMultipartEntity",
						"FileParam createHeader to RequestParamBufferStream exception",
						e);
			}
			return headerStream.toByteArray();
		}
	}
}
