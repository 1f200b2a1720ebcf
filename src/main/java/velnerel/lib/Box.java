package velnerel.lib;

/**
 * Placeholder type: Achieve keeps a field of it and uses no member.
 */
public class Box
{
}
