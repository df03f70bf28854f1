/*
 * Checked exception that carries a Detail giving the error's column, line, text, status and type.
 * A caller can give only a message, which gets the defaults from Detail.builder, or can supply a
 * complete Detail.
 */
package io.toro.cde.core.processor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;

/**
 * Thrown when a compilation error is encountered.<br>
 * Contains detailed information about the error.
 *
 */
public class CompilationException extends Exception {
	private static final long serialVersionUID = 8080870747992599631L;
	private final Detail detail;

	/**
	 * The message becomes both the exception message and the Detail text, with column -1, line -1,
	 * status 1 and type "error". A null message throws NullPointerException from the builder.
	 */
	public CompilationException(String message) {
		super(message);
		detail = Detail.builder().message(message).build();
	}

	/**
	 * Stores the detail as given, with no null check, and leaves the exception's own message null.
	 */
	public CompilationException(Detail detail) {
		this.detail = detail;
	}

	public CompilationException(Detail detail, Throwable cause) {
		super(cause);
		this.detail = Preconditions.checkNotNull(detail, "Null detail");
	}

	public Detail getDetail() {
		return detail;
	}

	@AutoValue
	public abstract static class Detail {

		public abstract int column();

		@JsonProperty("row")
		public abstract int line();

		@JsonProperty("text")
		public abstract String message();

		public abstract int status();

		public abstract String type();

		/**
		 * Presets every property except message, so setting message alone is enough for build to
		 * succeed. Callers can still override any preset.
		 */
		public static Builder builder() {
			return new AutoValue_CompilationException_Detail.Builder().column(-1).line(-1).status(1)
					.type("error");
		}

		@AutoValue.Builder
		public abstract static class Builder {

			public abstract Builder column(int column);

			@JsonProperty("row")
			public abstract Builder line(int line);

			@JsonProperty("text")
			public abstract Builder message(String message);

			public abstract Builder status(int status);

			public abstract Builder type(String type);

			public abstract Detail build();
		}
	}
}
