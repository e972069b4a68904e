/*
 * Builds ids of the form tag$UID::{...}. Inside the braces go the tokens, each wrapped in braces
 * with '{' and '}' escaped by a backslash and joined by ':'. With no tokens, the custom id is
 * used, or else a timestamp and counter id. For example, tag "user" with tokens "a" and "b{c"
 * gives user$UID::{{a}:{b\{c}}. The settings persist across calls, and getCurrentId returns the
 * last result.
 */
package sb.core.foundation.support;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UIDGenerator extends StringIdGenerator
{
	private IncrementalIdGenerator incrementalIdGenerator = new IncrementalIdGenerator();
	private String currentId;
	private String tag;
	private List<String> tokens = new ArrayList<>();
	private String customId;
	
	public void setTag(String tag)
	{ this.tag = tag; }
	
	public void setTokens(String... tokens)
	{ this.tokens = new ArrayList<>(Arrays.asList(tokens)); }
	
	/**
	 * Wraps the caller's list instead of copying it, so the caller's later changes show up and
	 * clearTokens empties the caller's list. The varargs overload copies its input.
	 */
	public void setTokens(List<String> tokens)
	{ this.tokens = Collections.checkedList(tokens, String.class); }
	
	public void clearTokens()
	{ tokens.clear(); }
	
	public void setCustomId(String customId)
	{ this.customId = customId; }
	
	@Override
	public String getCurrentId()
	{ return currentId; }

	@Override
	public String generate()
	{
		StringBuilder strBuilder = new StringBuilder();
		// A null tag is appended as the text "null".
		strBuilder.append(tag).append("$UID::{");

		if (tokens.size() > 0)
			appendFormattedTokens(strBuilder);
		else
			{
			// The custom id is used only while the token list is empty. Without one, each call
			// produces a new timestamp and counter id.
			String id = customId == null ? generateId() : customId;
			strBuilder.append(id);	
			}
		
		strBuilder.append("}");
		
		currentId = strBuilder.toString();
		return currentId;
	}
	
	private void appendFormattedTokens(StringBuilder strBuilder)
	{
		if (tokens.size() > 0)
		{
			strBuilder.append("{").append(formatToken(tokens.get(0))).append("}");
			// For a single token the sublist is empty, so no ':' is appended.
			for (String token : tokens.subList(1, tokens.size()))
				strBuilder.append(":").append("{").append(formatToken(token)).append("}");	
		}
	}
	
	private String formatToken(String token)
	{ return token.replace("{", "\\{").replace("}", "\\}"); }

	private String generateId()
	{
		return new SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.GERMANY).format(new Date()) + ":" +
			       incrementalIdGenerator.generate().toString();
	}
}
