/*
 * Storage access for Script entities, inheriting every operation from CdeModelRepository.
 */
package io.toro.cde.core.script;

import io.toro.cde.core.CdeModelRepository;

public interface ScriptRepository extends CdeModelRepository<Script> {

}
