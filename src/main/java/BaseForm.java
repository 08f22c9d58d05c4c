/**
 * Empty abstract subclass of Platform that declares no members.
 */
public abstract class BaseForm extends Platform {
}
