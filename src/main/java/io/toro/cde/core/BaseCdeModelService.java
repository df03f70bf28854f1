package io.toro.cde.core;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import io.toro.cde.core.common.Filter;
import io.toro.cde.core.common.FilterableCrudRepository;
import io.toro.cde.core.common.JsonBytesAttributeConverter;
import io.toro.cde.core.port.FilePortable;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;

/**
 * What the widget, script and page services share: they keep their models in a repository, and
 * move them in and out of JSON files, written and read by the same Jackson setup as the JSON
 * columns.
 */
public abstract class BaseCdeModelService<T extends CdeModel> implements FilePortable<T> {

    static final String EXTENSION = ".json";

    protected final FilterableCrudRepository<T, String> repository;

    private final JsonBytesAttributeConverter<T> converter;

    private final String filePrefix;

    protected BaseCdeModelService(final Class<T> type, final FilterableCrudRepository<T, String> repository) {
        this.repository = Preconditions.checkNotNull(repository, "Repository can't be null");
        this.converter = new JsonBytesAttributeConverter<T>(type) {
        };
        this.filePrefix = type.getSimpleName().toLowerCase() + "-";
    }

    protected Collection<T> findAll() {
        return ImmutableList.copyOf(repository.findAll());
    }

    protected Collection<T> findAll(final Filter filter) {
        return ImmutableList.copyOf(repository.findAll(filter));
    }

    protected T findById(final String id) {
        return repository.findOne(id);
    }

    protected T findByName(final String name) {
        return repository.findFirst("name", name);
    }

    /**
     * A model without an id gets one before it is stored; one with an id replaces the model stored
     * under it.
     */
    protected T save(final T model) {
        if (model.getId() == null) {
            model.prePersist();
        }
        return repository.save(model);
    }

    /**
     * Returns whether a model was stored under the id.
     */
    protected boolean deleteById(final String id) {
        final boolean found = repository.exists(id);
        repository.delete(id);
        return found;
    }

    @Override
    public T doImport(final File in) {
        try {
            return converter.convertToEntityAttribute(Files.readAllBytes(in.toPath()));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Writes the model to a new temporary file.
     */
    @Override
    public File doExport(final T in) {
        try {
            final File file = File.createTempFile(filePrefix, EXTENSION);
            Files.write(file.toPath(), converter.convertToDatabaseColumn(in));
            return file;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public T doImportAndSave(final File file) {
        return save(doImport(file));
    }

    /**
     * Exports the model stored under the id, or gives null when there is none.
     */
    public File doFetchAndExport(final String id) {
        final T model = findById(id);
        return model == null ? null : doExport(model);
    }

    /**
     * Accepts the files that doImport reads: plain files ending in ".json".
     */
    public FileFilter getImportableFileFilter() {
        return file -> file.isFile() && file.getName().endsWith(EXTENSION);
    }
}
