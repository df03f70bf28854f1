/*
 * Persists a note placed on a page, together with its replies and viewers, as one table row. JPA
 * lifecycle callbacks assign the id and the posted and edited timestamps, so callers do not set
 * them. Replies and viewers are not separate rows: each set is held in a LOB column through its
 * attribute converter. The JSON property names differ from the field names, for example message is
 * read and written as noteMsg. The nested builder starts both sets empty so that built notes never
 * hold null collections.
 */
package io.toro.cde.core.page.note;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.cde.core.common.IdGenerator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JPA entity for a note placed on a page, with its replies and viewers.
 */

@Table(name= Note.TABLE_NAME)
@Entity(name = "CdePageNote")
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PACKAGE)
public class Note implements Serializable{

	private static final  long serialVersionUID = 8286700196295086591L;

	private static final Logger logger = LoggerFactory.getLogger(Note.class);

	static final String TABLE_NAME = "page_notes";

	@Id
	private String id;  

	@Setter(AccessLevel.PROTECTED)
	@Column(nullable= false)
	@JsonProperty("noteMsg")
	private  String message;

	@Setter(AccessLevel.PROTECTED)
	@JsonProperty("notePosX")
	private String positionX;

	@Setter(AccessLevel.PROTECTED)
	@JsonProperty("notePosY")
	private String positionY;

	@Setter(AccessLevel.PROTECTED)
	private String authorId;
	@Setter(AccessLevel.PROTECTED)
	private String author;
	@Setter(AccessLevel.PROTECTED)
	private String authorAvatar;

	/**
	 * Not updatable, so the value written by prePersist on insert is kept when the row is later
	 * updated.
	 */
	@Setter(AccessLevel.PROTECTED)
	@Temporal(TemporalType.TIMESTAMP)
	@Column(updatable=false)
	@JsonProperty("posted_on")
	private Date postedOn;

	/**
	 * Not insertable, so it stays unset on the first insert and is written only when preUpdate
	 * runs on a later flush.
	 */
	@Setter(AccessLevel.PROTECTED)
	@Temporal(TemporalType.TIMESTAMP)
	@Column(insertable=false)
	@JsonProperty("edited_on")
	private Date editedOn;

	@PrePersist
	private void prePersist() {
		// Runs before every insert and replaces any id already set, for example one passed through
		// the builder.
		this.id = IdGenerator.generateId();
		this.postedOn = new Timestamp(new Date().getTime());
	}

	/**
	 * Fires only when JPA flushes a change to an already stored note, never on the first insert.
	 */
	@PreUpdate
	private void preUpdate() {
		this.editedOn = new Timestamp(new Date().getTime());
	}

	/**
	 * The whole set becomes one column value; a LinkedHashSet keeps the order in which replies
	 * were added.
	 */
	@Lob
	@Convert(converter = ReplyCollectionAttributeConverter.class)
	@JsonProperty("_replies")
	private Set<Reply> replies = new LinkedHashSet<>();

	@Lob
	@Convert(converter = ViewerCollectionAttributeConverter.class)
	@JsonProperty("_viewers")
	private Set<Viewer> viewers = new LinkedHashSet <>();

	/**
	 * Builder that starts with empty reply and viewer sets.
	 */
	public static class Builder {
		/**
		 * Lombok's builder ignores the field initializers on Note, so these defaults are what give
		 * built notes empty sets instead of null.
		 */
		private Set<Reply> replies;
		private Set<Viewer> viewers = new LinkedHashSet<>();

		public Builder() {
			replies = new LinkedHashSet<>();
		}
	}


	/**
	 * Reply to a note, stored as JSON inside the note's row.
	 */
	@Data
	@lombok.Builder(toBuilder = true, builderClassName = "Builder")
	@AllArgsConstructor(access = AccessLevel.PACKAGE)
	@NoArgsConstructor(access = AccessLevel.PACKAGE)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Reply implements java.io.Serializable{

		
		private static final long serialVersionUID = 552914972944115811L;

		@Setter(AccessLevel.PUBLIC)
		private String id; 

		@Setter(AccessLevel.PROTECTED)
		@JsonProperty("replyMsg")
		private  String message;
		@Setter(AccessLevel.PROTECTED)
		private String authorId;
		@Setter(AccessLevel.PROTECTED)
		private String author;
		@Setter(AccessLevel.PROTECTED)
		private String authorAvatar;

		/**
		 * Written without a zone or offset, with millisecond precision, so the value is read back
		 * as local time.
		 */
		@Setter(AccessLevel.PROTECTED)
		@JsonProperty("posted_on")
		@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss.SSS")
		private LocalDateTime postedOn;


		/**
		 * Reply is not an entity, so JPA never calls this; the id and posted time are set only if
		 * code calls it before the reply is stored.
		 */
		void prePersist() {
			this.id = IdGenerator.generateId();
			this.postedOn = LocalDateTime.now();
		}
	}

	/**
	 * A user who viewed the note, stored as JSON inside the note's row.
	 *
	 */
	@Data
	@lombok.Builder(toBuilder = true, builderClassName = "Builder")
	@AllArgsConstructor(access = AccessLevel.PACKAGE)
	@NoArgsConstructor(access = AccessLevel.PACKAGE)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Viewer  implements java.io.Serializable{

		private static final long serialVersionUID = 2415768268936470909L;

		@Id
		@Setter(AccessLevel.PROTECTED)
		private String id; 

		@Setter(AccessLevel.PROTECTED)
		private String username;

		@Setter(AccessLevel.PROTECTED)
		@JsonProperty("date_viewed")
		@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss.SSS")
		private LocalDateTime viewedOn;

		/**
		 * Called only explicitly; it stamps the viewing time but leaves the id to the caller.
		 */
		void prePersist() {
			this.viewedOn = LocalDateTime.now();
		}
	}

}
