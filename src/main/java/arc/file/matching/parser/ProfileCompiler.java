/*
 * Parses profile text from a Reader into a Profile of nested profiles and named Construct trees,
 * one method per grammar rule, reading tokens from a ProfileTokenManager into a shared linked
 * list. parse takes an instance from a synchronized pool, runs parseProfile, demands EOF, turns a
 * ParseException into an ExSyntaxError located at the token after the last match, and returns the
 * instance in a finally block. Branches are picked by peeking at the next token's kind, a few by a
 * two-token scan that consumes nothing. On a mismatch, consumeToken lists the acceptable kinds
 * from choice-point stamps and replayed scans.
 */
package arc.file.matching.parser;

import archive.AllConstruct;
import archive.AnyConstruct;
import archive.ArchiveXmlWriter;
import archive.ByteSequenceConstruct;
import archive.ChildTypeConstruct;
import archive.ConstructFlag;
import archive.ContentRule;
import archive.DepthConstruct;
import archive.DescendantConstruct;
import archive.DirectoryScanConstruct;
import archive.DirectoryTypeConstruct;
import archive.ExistsConstruct;
import archive.ExtensionFileFilter;
import archive.Construct;
import archive.FileNameFilter;
import archive.FileSearchCollection;
import archive.FileTypeConstruct;
import archive.FilterRule;
import archive.LazyConstruct;
import archive.LookaheadEntry;
import archive.MetadataConverter;
import archive.MetadataFileReader;
import archive.MetadataFormatCollector;
import archive.MetadataRule;
import archive.MetadataRuleCollector;
import archive.NameSuffixConstruct;
import archive.NegatedConstruct;
import archive.ParserConstants;
import archive.PathMapping;
import archive.Profile;
import archive.ProfileConstruct;
import archive.SourceCharStream;
import archive.ProfileToken;
import archive.ProfileTokenManager;
import archive.RegexPathFilter;
import archive.SameFileFilter;
import archive.ScopedExpressionFilter;
import archive.SequenceConstruct;
import archive.StringUtils;
import archive.TemplateNameFilter;
import archive.TextLineReader;
import archive.XmlElementTextConstruct;
import archive.XmlNodeConstruct;
import archive.XmlTextConstruct;
import arc.file.matching.ConstructExtractArchive;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConsumerService;
import arc.file.matching.metadata.MetadataFormatParserFactory;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * A parser adapter providing utility methods to application code.
 */
public final class ProfileCompiler implements ParserConstants {
    // Sentinel compared by identity: a logical type explicitly cleared.
    private static String emptyString = new String();
    // Compilers are pooled and re-initialised instead of being created for each parse.
    private static Stack compilerPool = new Stack<>();
    /**
     * Produces tokens from inputStream on demand. consumeToken, peekTokenKind and scanToken all
     * link what it returns onto the list that starts at token, so each token is read from the
     * source once and then shared by consuming, peeking and scanning.
     */
    private ProfileTokenManager tokenSource;
    /**
     * Character source under tokenSource. acquireCompiler re-initialises it with the new reader
     * before re-initialising tokenSource, because the token manager is reset onto this same stream
     * object.
     */
    private SourceCharStream inputStream;
    /**
     * Last token matched; its next field links to tokens already read ahead by peeks or scans. On
     * a mismatch consumeToken puts the previous value back, so the offending token is token.next
     * when the ParseException is thrown, which is what parse reports.
     */
    private ProfileToken token;
    /**
     * Successor of token as seen by the last peekTokenKind call.
     */
    private ProfileToken nextToken;
    /**
     * Cached kind of token.next, or -1 when unknown. consumeToken resets it to -1 so that the next
     * branch point peeks again instead of reusing the kind of the token that was just consumed.
     */
    private int nextTokenKind;
    /**
     * Cursor of a speculative scan; it moves through the token list while token itself stays put.
     */
    private ProfileToken scanPosition;
    /**
     * Furthest token the current scan has reached. scanToken spends lookaheadRemaining only when
     * it steps past this frontier, so rewinding scanPosition to try another alternative re-reads
     * the same tokens without using up the budget.
     */
    private ProfileToken lastPosition;
    /**
     * Tokens the current scan may still step past the frontier. When a matching token brings it to
     * zero at the frontier, the scan has succeeded and is ended by throwing lookaheadSuccess.
     */
    private int lookaheadRemaining;
    /**
     * Number of tokens matched so far in this parse. Choice-point stamps and lookahead cache
     * entries are compared with it to tell whether they were made at the current position.
     */
    private int generation;
    /**
     * One slot per choice point, indexed like the expectedMask tables. A slot holds the generation
     * at which that point last fell through to its default branch, or -1 if it never did in this
     * parse; only slots equal to the current generation feed an error report.
     */
    private final int[] tokenFailures = new int[116];
    /**
     * Per choice point, bit j of this entry means token kind j could have started a branch that
     * was not taken there; consumeToken tests each bit with 1 << j. For example, if slot i is
     * stamped at the failing generation and bit 5 of expectedMask0[i] is set, kind 5 is reported
     * as expected.
     */
    private static int[] expectedMask0 = {0, 4194304, 0, 0, 0, 0, 65536, 0, 0, 65536, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8388608,
            16777216, 0, 0, 0, 536870912, 0, 0, 0, 0, 0, 0, 0, 0, 2097152, 0, 0, 0, 134217728, 0, 0, 0, 0, 0, 0,
            268435456, 0, 2097152, 0, 0, 0, 268435456, 0, 2097152, 0, 0, 0, 0, 268435456, 0, 2097152, 0, 0, 0, 0,
            268435456, 0, 2097152, 0, 0, 0, 268435456, 0, 0, 0, 67108864, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 541065216,
            301989888, 0, 2097152, 0, 0, 1048576, 786432, 786432, 536887296, 0, 0, 0, 0, 0, 541065216, 0, 536870912,
            536870912, 541065472, 256, 0, 0, 32768, 4096, 0, 0, 65536};
    /**
     * Same layout as expectedMask0 for kinds 32 to 63: bit j here stands for kind j + 32, so bit 3
     * means kind 35.
     */
    private static int[] expectedMask1 = {0, 0, 0, 1073741824, 0, 0, 0, 0, 0, 0, 256, 256, 0, 8388608, 536870912, 128, 4, 1024,
            2048, 0, 0, 8, 0, 0, 0, 0, 135168, 0, 2097152, 2097152, 4194304, 536870912, 0, 0, 0, 0, 0, 268435456, 0,
            2048, 0, 268435456, 67108864, 536870912, 0, 512, 0, 0, 0, 0, 268435456, 536870912, 0, 0, 0, 0, 268435456,
            536870912, 0, 16384, 0, 0, 0, 268435456, 536870912, 0, 0, 0, 0, 0, 268435456, 536870912, 131072, 0, 0,
            268435456, 536870912, 0, 0, 536870912, 0, 0, 0, 134217728, 0, 0, 0, 67108864, 264192, 33554944, 0, 0, 0,
            2097152, 0, 0, 0, 2048, 1572880, 0, 0, 2097152, 0, 264192, 0, 2048, 2048, 2048, 8, 0, 0, 0, 0, 1, 1, 0};
    /**
     * Same layout for kinds 64 to 95: bit j stands for kind j + 64.
     */
    private static int[] expectedMask2 = {8388608, 0, 1024, 0, 0, 16384, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2048, 16, 0, 0, 0,
            0, 65536, 8, 0, 0, 0, 0, 0, 67108864, 512, 2097152, 0, 0, 0, 6291456, 0, 0, 0, 0, 0, 536870912, 0, 8, 0, 0,
            0, 0, 0, 4096, 0, 0, 0, 0, 0, 4194304, 0, 0, 0, 0, 0, 0, 2097152, 134217728, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 8, 524288, 0, 0, 0, 4, 0, 65536, 4096, 8, 0, 4194304, 0, 0, 0, 0, 0, 192, 0, 4194304, 0, 4096,
            327680, 262144, 0, 0, 0, 0, 32768, 32768, 0, 0, 0, 0, 0};
    /**
     * Same layout for kinds 96 upward: bit j stands for kind j + 96; consumeToken writes these
     * into an array of 117 flags.
     */
    private static int[] expectedMask3 = {0, 0, 0, 0, 131072, 0, 0, 16, 16, 0, 0, 0, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 32772, 0, 0, 0, 0, 0, 0, 128, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0,
            8, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 8, 0, 0, 0, 32772, 0, 32772, 0, 0, 0, 32768, 1024, 0, 128, 0, 0, 0,
            0, 0, 0, 32896, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 0, 0, 0, 65536, 65536, 0, 0, 49152, 49152, 0};
    /**
     * One chain of saved scans per lookahead site, indexed 0 to 7 in the order lookaheadRecursive,
     * lookaheadExtensionCondition, lookaheadPathCondition, lookaheadTemplateCondition,
     * lookaheadFileNameCondition, lookaheadFunctionCondition, lookaheadSequence and
     * lookaheadAlternation. rescanLookaheads uses the same index to pick which scan to replay.
     */
    private final LookaheadEntry[] lookaheadCache = new LookaheadEntry[8];
    /**
     * True only while rescanLookaheads replays scans; it makes scanToken pass each kind it tests,
     * with its distance from token, to addErrorToken.
     */
    private boolean rescanning = false;
    /**
     * Successful matches since stale lookahead entries were last pruned.
     */
    private int gcCounter = 0;
    /**
     * Thrown rather than returned so that a scan nested several methods deep unwinds at once when
     * its budget is met; one preallocated instance serves every scan.
     */
    private final LookaheadSuccess lookaheadSuccess = new LookaheadSuccess();
    /**
     * Expected-token sequences collected for the next ParseException, each an int array of kinds.
     * Single kinds come from the stamped masks, longer sequences from replayed scans;
     * addErrorToken skips a sequence already present.
     */
    private Vector expectedEntries = new Vector<>();
    /**
     * Sequence being built before it is added to expectedEntries.
     */
    private int[] expectedEntry;
    /**
     * Kind requested by the failing consumeToken call; it is marked as expected and then reset to
     * -1.
     */
    private int expectedKind = -1;
    /**
     * Kinds along the scan path being replayed, where entry k holds the kind tested k + 1 tokens
     * after token; positions of 100 or more are not recorded.
     */
    private int[] lastTokens = new int[100];
    /**
     * Number of valid entries in lastTokens.
     */
    private int endPosition;

    /**
     * Reuses a pooled instance when one is available and resets the same state the constructor
     * sets up, so a reused instance starts exactly like a new one. Synchronized on the class
     * together with releaseCompiler, so an instance popped here is held by one caller until it is
     * pushed back.
     */
    private static synchronized ProfileCompiler acquireCompiler(Reader reader) {
        if (compilerPool.isEmpty()) {
            return new ProfileCompiler(reader);
        }
        ProfileCompiler compiler = (ProfileCompiler) compilerPool.pop();
        compiler.inputStream.reInit(reader, 1, 1, 4096);
        compiler.tokenSource.reInit(compiler.inputStream);
        // A fresh empty head token makes the next peek or match fetch from the new stream instead
        // of following links left over from the previous parse.
        compiler.token = new ProfileToken();
        compiler.nextTokenKind = -1;
        compiler.generation = 0;
        // generation restarts at 0, so stamps left from the previous parse could equal small
        // generation values and add wrong kinds to an error report; -1 never equals a generation.
        for (int i = 0; i < 116; i++) {
            compiler.tokenFailures[i] = -1;
        }
        // Fresh entries drop stamps and token references from the previous parse, which would
        // otherwise look live to saveLookahead and rescanLookaheads.
        for (int i = 0; i < 8; i++) {
            compiler.lookaheadCache[i] = new LookaheadEntry();
        }
        return compiler;
    }

    /**
     * The instance keeps its references to the last parse's tokens until acquireCompiler resets
     * it.
     */
    private static synchronized void releaseCompiler(ProfileCompiler compiler) {
        compilerPool.push(compiler);
    }

    /**
     * Parses one complete profile from the reader; malformed input is reported as ExSyntaxError.
     */
    public static Profile parse(Reader reader) throws ExSyntaxError {
        return parse(reader, null);
    }

    /**
     * Acquire, parse, require EOF, release. Release sits in finally so a failing parse also
     * returns the instance, and it runs after the catch block has already copied everything it
     * needs out of the exception.
     */
    private static Profile parse(Reader reader, String source) throws ExSyntaxError {
        ProfileCompiler compiler = acquireCompiler(new BufferedReader(reader));
        try {
            Profile profile = compiler.parseProfile();
            // EOF must follow the top-level profile, so any trailing token is a syntax error.
            compiler.consumeToken(EOF);
            return profile;
        } catch (ParseException pe) {
            // An exception without a current token carries only a message, so it is reported with
            // line -1 and no expected tokens.
            if (pe.currentToken == null) {
                throw new ExSyntaxError(null, -1, pe.getMessage());
            }
            // currentToken is the last token matched, so the one that failed is its successor; its
            // image, line and column locate the error.
            String error = "Found \"" + pe.currentToken.next.image + "\"";
            throw new ExSyntaxError(null, pe.currentToken.next.beginLine, pe.currentToken.next.beginColumn,
                    expectedTokenNames(pe), error);
        } finally {
            releaseCompiler(compiler);
        }
    }

    /**
     * Renders each expected sequence as its token images joined by spaces; for the sequence {61,
     * 88} the result is tokenImages[61] + " " + tokenImages[88] + " ...". The trailing dots are
     * added unless the last kind in the sequence is 0.
     */
    private static Vector expectedTokenNames(ParseException pe) {
        Vector tok = new Vector<>(pe.expectedTokenSequences.length);
        for (int i = 0; i < pe.expectedTokenSequences.length; i++) {
            String s = "";
            for (int j = 0; j < pe.expectedTokenSequences[i].length; j++) {
                s = s + pe.tokenImages[pe.expectedTokenSequences[i][j]] + " ";
            }
            if (pe.expectedTokenSequences[i][pe.expectedTokenSequences[i].length - 1] != 0) {
                s = s + "...";
            }
            tok.add(s);
        }
        return tok;
    }

    /**
     * Value of one lowercase hexadecimal digit; the only caller lowercases its input first, and
     * any other character maps to 0.
     */
    private static byte hexToByte(char ch) {
        switch (ch) {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'a':
                return 10;
            case 'b':
                return 11;
            case 'c':
                return 12;
            case 'd':
                return 13;
            case 'e':
                return 14;
            case 'f':
                return 15;
            default:
                return 0;
        }
    }

    /**
     * Reads kind 87, the profile identifier and kind 61, then every nested profile (each opening
     * with 87 and parsed by recursion), then every construct (each opening with 22), then kind 88.
     * Nested profiles must all come before the first construct: an 87 after a construct ends the
     * construct loop and the consumeToken(88) that follows fails.
     */
    private Profile parseProfile() throws ParseException {
        Vector constructs = new Vector<>();
        Vector profiles = new Vector<>();
        consumeToken(87);
        String identifier = readIdentifier();
        consumeToken(61);
        label_1:
        while (true) {
            // Pattern used at every branch point: the cached kind of the next token is used when
            // set, otherwise peekTokenKind fetches and caches it. In each default branch the
            // point's tokenFailures slot gets the current generation, so if the next match fails
            // at this position its alternatives are reported.
            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                case 87:
                    break;
                default:
                    tokenFailures[0] = generation;
                    break label_1;
            }
            // Nested profiles are parsed on the same instance and token list, so their state and
            // generation carry straight on into the parent.
            profiles.add(parseProfile());
        }
        label_2:
        while (true) {
            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                case 22:
                    break;
                default:
                    tokenFailures[1] = generation;
                    break label_2;
            }
            constructs.add(parseConstruct());
        }
        consumeToken(88);
        return new Profile(identifier, null, profiles, constructs);
    }

    /**
     * Parses one construct: kind 22, its identifier, 61, 72, an optional negating 80, 61, a
     * condition expression and 88. Then comes either an association with another profile after
     * 101, or a run of optional clauses in fixed order, and a closing 88. Clause values are
     * gathered in locals where null means not given, and they are copied onto the construct only
     * at the end, after the consume check.
     */
    private Construct parseConstruct() throws ParseException {
        ConstructMetadata constructMetadata = null;
        ConstructExtractArchive extractor = null;
        PathMapping pathMapping = null;
        ConstructFlag callback = null;
        String label = null;
        String description = null;
        Boolean consume = null;
        Boolean recursive = null;
        Boolean recurse = null;
        Number depthNumber = null;
        ConsumerService consumer = null;
        Number maxDepth = null;
        ArchiveXmlWriter archiveOptions = null;
        consumeToken(22);
        String id = readIdentifier();
        consumeToken(61);
        boolean negate = false;
        consumeToken(72);
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 80:
                consumeToken(80);
                negate = true;
                break;
            default:
                tokenFailures[25] = generation;
                break;
        }
        consumeToken(61);
        // The condition is a full expression, so 83 and 13 operators are allowed inside it.
        Construct condition = parseSequence();
        consumeToken(88);
        // Negation wraps the whole parsed condition, not just its first term.
        Construct construct = negate ? new NegatedConstruct(condition) : condition;
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            // Association form: the condition becomes the only construct of a ProfileConstruct
            // naming the other profile, consume is forced to false, and none of the optional
            // clauses can follow. The returned construct is the ProfileConstruct, and it still
            // receives the name id at the end.
            case 101: {
                consumeToken(101);
                consumeToken(104);
                consumeToken(87);
                String associatedProfileId = readIdentifier();
                ProfileConstruct profileConstruct = new ProfileConstruct(null, null, associatedProfileId);
                profileConstruct.constructs = new Vector<>(1);
                profileConstruct.constructs.add(construct);
                consume = false;
                construct = profileConstruct;
                break;
            }
            default:
                tokenFailures[24] = generation;
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    case 74:
                        // Metadata clause; parseMetadata also consumes the clause's own closing
                        // 88.
                        constructMetadata = parseMetadata();
                        break;
                    default:
                        tokenFailures[2] = generation;
                        break;
                }
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    // Recursion clause 34 16 14 sets recurse, optionally followed by a depth after
                    // 62, a maximum depth after 113 85 28 and archive options after 39 16 17. The
                    // two numbers reach the construct only through the recurse check at the end.
                    case 34: {
                        consumeToken(34);
                        consumeToken(16);
                        consumeToken(14);
                        recurse = true;
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 62:
                                consumeToken(62);
                                depthNumber = parseIntegerLiteral();
                                break;
                            default:
                                tokenFailures[3] = generation;
                                break;
                        }
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 113:
                                consumeToken(113);
                                consumeToken(85);
                                consumeToken(28);
                                maxDepth = parseIntegerLiteral();
                                break;
                            default:
                                tokenFailures[4] = generation;
                                break;
                        }
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 39: {
                                consumeToken(39);
                                consumeToken(16);
                                consumeToken(17);
                                // The options object exists as soon as 39 16 17 is seen, even when
                                // the block after it is absent; its fields are then left as the
                                // class initialises them.
                                archiveOptions = new ArchiveXmlWriter();
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    case 61: {
                                        consumeToken(61);
                                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                            case 78:
                                                consumeToken(78);
                                                archiveOptions.namespace = parseQuotedString();
                                                break;
                                            default:
                                                tokenFailures[5] = generation;
                                                break;
                                        }
                                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                            case 100:
                                                // One or more filters, each opening with kind 100
                                                // and a string, with an optional replacement after
                                                // 16 107; the loop repeats while the next kind is
                                                // 100. The list is created on the first filter, so
                                                // it stays null when there are none.
                                                label_3:
                                                while (true) {
                                                    consumeToken(100);
                                                    String replacement = null;
                                                    String filter = parseQuotedString();
                                                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                                        case 16:
                                                            consumeToken(16);
                                                            consumeToken(107);
                                                            replacement = parseQuotedString();
                                                            break;
                                                        default:
                                                            tokenFailures[6] = generation;
                                                            break;
                                                    }
                                                    FilterRule rule = new FilterRule(filter, replacement);
                                                    if (archiveOptions.filterSuffixes == null) {
                                                        archiveOptions.filterSuffixes = new ArrayList<>();
                                                    }
                                                    archiveOptions.filterSuffixes.add(rule);
                                                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                                        case 100:
                                                            break;
                                                        default:
                                                            tokenFailures[7] = generation;
                                                            break label_3;
                                                    }
                                                }
                                                break;
                                            default:
                                                tokenFailures[8] = generation;
                                                break;
                                        }
                                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                            case 40:
                                                // Same shape as the kind 100 list, filling
                                                // filterExpressions from filters that open with 40.
                                                // All 100 filters must come first: a 100 after a 40
                                                // filter is not accepted by any later branch and
                                                // fails at the closing 88.
                                                label_4:
                                                while (true) {
                                                    consumeToken(40);
                                                    String replacement = null;
                                                    String filter = parseQuotedString();
                                                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                                        case 16:
                                                            consumeToken(16);
                                                            consumeToken(107);
                                                            replacement = parseQuotedString();
                                                            break;
                                                        default:
                                                            tokenFailures[9] = generation;
                                                            break;
                                                    }
                                                    FilterRule rule = new FilterRule(filter, replacement);
                                                    if (archiveOptions.filterExpressions == null) {
                                                        archiveOptions.filterExpressions = new ArrayList<>();
                                                    }
                                                    archiveOptions.filterExpressions.add(rule);
                                                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                                        case 40:
                                                            break;
                                                        default:
                                                            tokenFailures[10] = generation;
                                                            break label_4;
                                                    }
                                                }
                                                break;
                                            default:
                                                tokenFailures[11] = generation;
                                                break;
                                        }
                                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                            case 102:
                                                // Template string for the archive options, after
                                                // kind 102.
                                                consumeToken(102);
                                                archiveOptions.template = parseQuotedString();
                                                break;
                                            default:
                                                tokenFailures[12] = generation;
                                                break;
                                        }
                                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                            // 55 63 only switches inheritLicences on; absence
                                            // leaves the field unassigned here.
                                            case 55:
                                                consumeToken(55);
                                                consumeToken(63);
                                                archiveOptions.inheritLicences = true;
                                                break;
                                            default:
                                                tokenFailures[13] = generation;
                                                break;
                                        }
                                        consumeToken(88);
                                        break;
                                    }
                                    default:
                                        tokenFailures[14] = generation;
                                        break;
                                }
                                break;
                            }
                            default:
                                tokenFailures[15] = generation;
                                break;
                        }
                        break;
                    }
                    default:
                        tokenFailures[16] = generation;
                        break;
                }
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    // Extraction clause 42 14 with an optional block. Anything the block leaves
                    // out keeps the defaults declared here: nameType FILENAME, namedDirectory
                    // false, createDirectory true and replaceExisting false.
                    case 42: {
                        boolean namedDirectory = false;
                        boolean createDirectory = true;
                        boolean replaceExisting = false;
                        ConstructExtractArchive.NameType nameType = ConstructExtractArchive.NameType.FILENAME;
                        String nameValue = null;
                        consumeToken(42);
                        consumeToken(14);
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 61: {
                                consumeToken(61);
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    // After 29 a naming kind is required: 44 keeps FILENAME, 49
                                    // selects FUNCTION and 67 selects LITERAL, and the last two
                                    // read a string as the name value.
                                    case 29: {
                                        consumeToken(29);
                                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                            case 44:
                                                consumeToken(44);
                                                nameType = ConstructExtractArchive.NameType.FILENAME;
                                                break;
                                            case 49:
                                                consumeToken(49);
                                                nameType = ConstructExtractArchive.NameType.FUNCTION;
                                                nameValue = parseQuotedString();
                                                break;
                                            case 67:
                                                consumeToken(67);
                                                nameType = ConstructExtractArchive.NameType.LITERAL;
                                                nameValue = parseQuotedString();
                                                break;
                                            default:
                                                tokenFailures[26] = generation;
                                                // Kind -1 is requested only to make consumeToken
                                                // take its failure path and throw with the kinds
                                                // stamped at this generation, including the slot set
                                                // just above. The explicit throw after it lets
                                                // Java's flow analysis see the branch end there.
                                                consumeToken(-1);
                                                throw new ParseException();
                                        }
                                        break;
                                    }
                                    default:
                                        tokenFailures[27] = generation;
                                        break;
                                }
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    case 53:
                                        consumeToken(53);
                                        consumeToken(38);
                                        consumeToken(29);
                                        namedDirectory = true;
                                        break;
                                    default:
                                        tokenFailures[28] = generation;
                                        break;
                                }
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    case 53:
                                        consumeToken(53);
                                        consumeToken(105);
                                        consumeToken(29);
                                        createDirectory = false;
                                        break;
                                    default:
                                        tokenFailures[29] = generation;
                                        break;
                                }
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    case 54:
                                        consumeToken(54);
                                        consumeToken(33);
                                        consumeToken(30);
                                        replaceExisting = true;
                                        break;
                                    default:
                                        tokenFailures[30] = generation;
                                        break;
                                }
                                consumeToken(88);
                                break;
                            }
                            default:
                                tokenFailures[31] = generation;
                                break;
                        }
                        // The first constructor argument is fixed at false by this parser; the
                        // rest come from the block or the defaults.
                        extractor = new ConstructExtractArchive(false, namedDirectory, createDirectory,
                                replaceExisting, nameType, nameValue);
                        break;
                    }
                    default:
                        tokenFailures[17] = generation;
                        break;
                }
                // Callback clause 43 16 89; it carries no values, and its presence alone creates
                // the ConstructFlag.
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    case 43:
                        consumeToken(43);
                        consumeToken(16);
                        consumeToken(89);
                        callback = new ConstructFlag();
                        break;
                    default:
                        tokenFailures[18] = generation;
                        break;
                }
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    // Path mapping clause: 75 43 61 29 and a directory string, an optional 90 33
                    // 29 that turns on createMissing, then 88.
                    case 75: {
                        boolean createMissing = false;
                        consumeToken(75);
                        consumeToken(43);
                        consumeToken(61);
                        consumeToken(29);
                        String mappedDirectory = parseQuotedString();
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 90:
                                consumeToken(90);
                                consumeToken(33);
                                consumeToken(29);
                                createMissing = true;
                                break;
                            default:
                                tokenFailures[32] = generation;
                                break;
                        }
                        consumeToken(88);
                        pathMapping = new PathMapping(mappedDirectory, createMissing);
                        break;
                    }
                    default:
                        tokenFailures[19] = generation;
                        break;
                }
                // The recursive flag and the consume clause both open with kind 23, so a two-token
                // scan decides between them. Only 23 followed by 26 enters here; 23 followed by
                // anything else is left for the consume clause below.
                if (lookaheadRecursive(2)) {
                    consumeToken(23);
                    consumeToken(26);
                    boolean yes;
                    // Kind 112 gives true and 79 gives false; any other kind is a syntax error.
                    // The consume clause below uses the same mapping.
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 79:
                            consumeToken(79);
                            yes = false;
                            break;
                        case 112:
                            consumeToken(112);
                            yes = true;
                            break;
                        default:
                            tokenFailures[109] = generation;
                            consumeToken(-1);
                            throw new ParseException();
                    }
                    recursive = yes;
                }
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    // Label clause 68 107: a string becomes the label, while 35 107 stores the
                    // emptyString sentinel. The sentinel counts as given for the consume check and
                    // becomes null when it is copied onto the construct.
                    case 68: {
                        consumeToken(68);
                        consumeToken(107);
                        String type;
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case STRING:
                                type = parseQuotedString();
                                break;
                            case 35:
                                consumeToken(35);
                                consumeToken(107);
                                type = emptyString;
                                break;
                            default:
                                tokenFailures[108] = generation;
                                consumeToken(-1);
                                throw new ParseException();
                        }
                        label = type;
                        break;
                    }
                    default:
                        tokenFailures[20] = generation;
                        break;
                }
                // Description clause 35 107 and a string. It does not clash with the 35 form of
                // the label clause, because that form is only reached after 68 107.
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    case 35:
                        consumeToken(35);
                        consumeToken(107);
                        description = parseQuotedString();
                        break;
                    default:
                        tokenFailures[21] = generation;
                        break;
                }
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    // A 23 here either follows a recursive flag already parsed or was turned down
                    // by the scan above because 26 did not follow it.
                    case 23: {
                        consumeToken(23);
                        boolean yes;
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 79:
                                consumeToken(79);
                                yes = false;
                                break;
                            case 112:
                                consumeToken(112);
                                yes = true;
                                break;
                            default:
                                tokenFailures[110] = generation;
                                consumeToken(-1);
                                throw new ParseException();
                        }
                        consume = yes;
                        break;
                    }
                    default:
                        tokenFailures[22] = generation;
                        break;
                }
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    // Consumer clause; parseConsumer consumes its own closing 88.
                    case 24:
                        consumer = parseConsumer();
                        break;
                    default:
                        tokenFailures[23] = generation;
                        break;
                }
                break;
        }
        // Closes the construct; in the association form this is the only token after the profile
        // identifier.
        consumeToken(88);
        construct.name = id;
        // Consume true requires a label, and only null fails the test. So 68 107 35 107 followed
        // by 23 112 passes: the sentinel is not null here and becomes null on the next line.
        if (consume != null && consume && label == null) {
            throw new ParseException("construct: " + id
                    + ": A logical type must be specified if consume is set to 'yes'");
        }
        // Compared by identity, so only the sentinel object maps to null. The sentinel was made
        // with new String(), so a quoted empty string from parseQuotedString is a different object
        // and stays an empty string.
        construct.label = label == emptyString ? null : label;
        construct.description = description;
        construct.recursive = recursive;
        // recursive and preserve are Boolean, so they stay null on the construct when their
        // clauses are absent.
        construct.preserve = consume;
        construct.consumer = consumer;
        construct.constructMetadata = constructMetadata;
        construct.extractor = extractor;
        construct.pathMapping = pathMapping;
        construct.callback = callback;
        construct.archiveOptions = archiveOptions;
        // Depth values apply only with the recursion clause: no depth number gives depthLimit 0, a
        // depth of 3 gives 3, and maxDepth is set only when given. Without the clause neither
        // field is assigned here. intValue keeps only the low 32 bits, so a depth of 4294967297
        // becomes 1.
        if (recurse != null && recurse) {
            if (depthNumber == null) {
                construct.depthLimit = 0;
            } else {
                construct.depthLimit = depthNumber.intValue();
            }
            if (maxDepth != null) {
                construct.maxDepth = maxDepth.intValue();
            }
        }
        return construct;
    }

    /**
     * Parses a metadata block after 74 and 61: an optional verbose flag, then optional sections in
     * fixed order (rule collector 43 76, file search 26, format list 67, content rules 106), each
     * adding to the returned ConstructMetadata, and the block's closing 88. enabled is set true as
     * soon as the block is entered.
     */
    private ConstructMetadata parseMetadata() throws ParseException {
        consumeToken(74);
        ConstructMetadata metadata = new ConstructMetadata();
        metadata.enabled = true;
        consumeToken(61);
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 73:
                consumeToken(73);
                consumeToken(31);
                metadata.verbose = true;
                break;
            default:
                tokenFailures[33] = generation;
                break;
        }
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            // Rule collector 43 76 61: one or more rules, each an optional strip marker 85, then
            // 86 and a pattern, 61 95, a required format, a namespace string, optional map and
            // value flags and 88. The loop repeats while the next kind is 85 or 86, the two kinds
            // a rule can open with.
            case 43: {
                consumeToken(43);
                consumeToken(76);
                MetadataRuleCollector ruleCollector = new MetadataRuleCollector();
                consumeToken(61);
                label_5:
                while (true) {
                    boolean strip = false;
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 85:
                            consumeToken(85);
                            strip = true;
                            break;
                        default:
                            tokenFailures[34] = generation;
                            break;
                    }
                    consumeToken(86);
                    String pattern = parseQuotedString();
                    boolean map = false;
                    boolean value = false;
                    consumeToken(61);
                    consumeToken(95);
                    MetadataFormatParserFactory.Format format;
                    // The format is required: 98 gives SHELL and 111 gives XML, otherwise a syntax
                    // error.
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 98:
                            consumeToken(98);
                            format = MetadataFormatParserFactory.Format.SHELL;
                            break;
                        case 111:
                            consumeToken(111);
                            format = MetadataFormatParserFactory.Format.XML;
                            break;
                        default:
                            tokenFailures[35] = generation;
                            consumeToken(-1);
                            throw new ParseException();
                    }
                    String namespace = parseQuotedString();
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 21:
                            consumeToken(21);
                            consumeToken(94);
                            map = true;
                            break;
                        default:
                            tokenFailures[36] = generation;
                            break;
                    }
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 60:
                            consumeToken(60);
                            consumeToken(107);
                            value = true;
                            break;
                        default:
                            tokenFailures[37] = generation;
                            break;
                    }
                    consumeToken(88);
                    MetadataRule rule = new MetadataRule(pattern, namespace, format, map, value, strip);
                    if (ruleCollector.rules == null) {
                        ruleCollector.rules = new ArrayList<>();
                    }
                    ruleCollector.rules.add(rule);
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 85:
                        case 86:
                            break;
                        default:
                            tokenFailures[38] = generation;
                            break label_5;
                    }
                }
                consumeToken(88);
                metadata.addItem(ruleCollector);
                break;
            }
            default:
                tokenFailures[39] = generation;
                break;
        }
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 26: {
                consumeToken(26);
                // File search section: optional verbose, an optional same-file rule, then rule
                // groups in this order: ExtensionFileFilter (41), FileNameFilter (76),
                // TemplateNameFilter (86), RegexPathFilter (85), ScopedExpressionFilter (49). A
                // group ends at the first other kind, so a rule placed after a later group reaches
                // the closing consumeToken(88) and fails there.
                FileSearchCollection search = new FileSearchCollection();
                consumeToken(61);
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    case 27:
                        consumeToken(27);
                        search.verbose = true;
                        break;
                    default:
                        tokenFailures[40] = generation;
                        break;
                }
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    // Same-file rule 93. The block is optional, and without it the rule is still
                    // added, with value false and no matcher. Inside, the data condition is chosen
                    // by its first kind, 58 or 103, with no scan.
                    case 93: {
                        consumeToken(93);
                        boolean value = false;
                        MetadataConverter matcher = null;
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 61:
                                consumeToken(61);
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    case 60:
                                        consumeToken(60);
                                        consumeToken(107);
                                        value = true;
                                        break;
                                    default:
                                        tokenFailures[41] = generation;
                                        break;
                                }
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    case 58:
                                    case 103:
                                        matcher = parseDataCondition();
                                        break;
                                    default:
                                        tokenFailures[42] = generation;
                                        break;
                                }
                                consumeToken(88);
                                break;
                            default:
                                tokenFailures[43] = generation;
                                break;
                        }
                        search.addRule(new SameFileFilter(value, matcher));
                        break;
                    }
                    default:
                        tokenFailures[44] = generation;
                        break;
                }
                // ExtensionFileFilter rules: each opens with 41 and a pattern; the optional block
                // may set literal, depth (default 0), target, map and value, in that order, and
                // end with a data condition.
                label_6:
                while (true) {
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 41:
                            break;
                        default:
                            tokenFailures[45] = generation;
                            break label_6;
                    }
                    consumeToken(41);
                    String pattern = parseQuotedString();
                    boolean literal = false;
                    Number depth = 0;
                    String target = null;
                    boolean map = false;
                    boolean value = false;
                    MetadataConverter matcher = null;
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 61:
                            consumeToken(61);
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 67:
                                    consumeToken(67);
                                    literal = true;
                                    break;
                                default:
                                    tokenFailures[46] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 28:
                                    consumeToken(28);
                                    depth = parseIntegerLiteral();
                                    break;
                                default:
                                    tokenFailures[47] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 99:
                                    consumeToken(99);
                                    consumeToken(18);
                                    target = parseQuotedString();
                                    break;
                                default:
                                    tokenFailures[48] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 21:
                                    consumeToken(21);
                                    consumeToken(94);
                                    map = true;
                                    break;
                                default:
                                    tokenFailures[49] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 60:
                                    consumeToken(60);
                                    consumeToken(107);
                                    value = true;
                                    break;
                                default:
                                    tokenFailures[50] = generation;
                                    break;
                            }
                            // A data condition is parsed only if the scan sees 103 or 58 followed
                            // by 43, the two openings parseDataCondition accepts; otherwise
                            // matcher stays null and the closing 88 is expected next.
                            if (lookaheadExtensionCondition(2)) {
                                matcher = parseDataCondition();
                            }
                            consumeToken(88);
                            break;
                        default:
                            tokenFailures[51] = generation;
                            break;
                    }
                    // depth is either the Integer 0 default or a Long from parseIntegerLiteral;
                    // intValue works on both.
                    search.addRule(new ExtensionFileFilter(pattern, literal, map, depth.intValue(), target, value, matcher));
                }
                // FileNameFilter rules after 76: the same options as the 41 group except literal.
                label_7:
                while (true) {
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 76:
                            break;
                        default:
                            tokenFailures[52] = generation;
                            break label_7;
                    }
                    consumeToken(76);
                    String pattern = parseQuotedString();
                    Number depth = 0;
                    String target = null;
                    boolean map = false;
                    boolean value = false;
                    MetadataConverter matcher = null;
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 61:
                            consumeToken(61);
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 28:
                                    consumeToken(28);
                                    depth = parseIntegerLiteral();
                                    break;
                                default:
                                    tokenFailures[53] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 99:
                                    consumeToken(99);
                                    consumeToken(18);
                                    target = parseQuotedString();
                                    break;
                                default:
                                    tokenFailures[54] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 21:
                                    consumeToken(21);
                                    consumeToken(94);
                                    map = true;
                                    break;
                                default:
                                    tokenFailures[55] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 60:
                                    consumeToken(60);
                                    consumeToken(107);
                                    value = true;
                                    break;
                                default:
                                    tokenFailures[56] = generation;
                                    break;
                            }
                            if (lookaheadPathCondition(2)) {
                                matcher = parseDataCondition();
                            }
                            consumeToken(88);
                            break;
                        default:
                            tokenFailures[57] = generation;
                            break;
                    }
                    search.addRule(new FileNameFilter(pattern, map, depth.intValue(), target, value, matcher));
                }
                // TemplateNameFilter rules after 86: like the 76 group, with an optional
                // expression after 46 that must come first in the block.
                label_8:
                while (true) {
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 86:
                            break;
                        default:
                            tokenFailures[58] = generation;
                            break label_8;
                    }
                    consumeToken(86);
                    String pattern = parseQuotedString();
                    Number depth = 0;
                    String target = null;
                    boolean map = false;
                    boolean value = false;
                    MetadataConverter matcher = null;
                    String expression = null;
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 61:
                            consumeToken(61);
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 46:
                                    consumeToken(46);
                                    expression = parseQuotedString();
                                    break;
                                default:
                                    tokenFailures[59] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 28:
                                    consumeToken(28);
                                    depth = parseIntegerLiteral();
                                    break;
                                default:
                                    tokenFailures[60] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 99:
                                    consumeToken(99);
                                    consumeToken(18);
                                    target = parseQuotedString();
                                    break;
                                default:
                                    tokenFailures[61] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 21:
                                    consumeToken(21);
                                    consumeToken(94);
                                    map = true;
                                    break;
                                default:
                                    tokenFailures[62] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 60:
                                    consumeToken(60);
                                    consumeToken(107);
                                    value = true;
                                    break;
                                default:
                                    tokenFailures[63] = generation;
                                    break;
                            }
                            if (lookaheadTemplateCondition(2)) {
                                matcher = parseDataCondition();
                            }
                            consumeToken(88);
                            break;
                        default:
                            tokenFailures[64] = generation;
                            break;
                    }
                    search.addRule(new TemplateNameFilter(pattern, map, depth.intValue(), target, value, matcher, expression));
                }
                // RegexPathFilter rules after 85: like the 76 group, with an optional each flag 91
                // that must come first in the block.
                label_9:
                while (true) {
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 85:
                            break;
                        default:
                            tokenFailures[65] = generation;
                            break label_9;
                    }
                    consumeToken(85);
                    String pattern = parseQuotedString();
                    Number depth = 0;
                    String target = null;
                    boolean map = false;
                    boolean value = false;
                    boolean each = false;
                    MetadataConverter matcher = null;
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 61:
                            consumeToken(61);
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 91:
                                    consumeToken(91);
                                    each = true;
                                    break;
                                default:
                                    tokenFailures[66] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 28:
                                    consumeToken(28);
                                    depth = parseIntegerLiteral();
                                    break;
                                default:
                                    tokenFailures[67] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 99:
                                    consumeToken(99);
                                    consumeToken(18);
                                    target = parseQuotedString();
                                    break;
                                default:
                                    tokenFailures[68] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 21:
                                    consumeToken(21);
                                    consumeToken(94);
                                    map = true;
                                    break;
                                default:
                                    tokenFailures[69] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 60:
                                    consumeToken(60);
                                    consumeToken(107);
                                    value = true;
                                    break;
                                default:
                                    tokenFailures[70] = generation;
                                    break;
                            }
                            if (lookaheadFileNameCondition(2)) {
                                matcher = parseDataCondition();
                            }
                            consumeToken(88);
                            break;
                        default:
                            tokenFailures[71] = generation;
                            break;
                    }
                    search.addRule(new RegexPathFilter(pattern, each, map, depth.intValue(), target, value, matcher));
                }
                // ScopedExpressionFilter rules after 49: depth, target, value and a data
                // condition, with no map option.
                label_10:
                while (true) {
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 49:
                            break;
                        default:
                            tokenFailures[72] = generation;
                            break label_10;
                    }
                    consumeToken(49);
                    String pattern = parseQuotedString();
                    Number depth = 0;
                    String target = null;
                    boolean value = false;
                    MetadataConverter matcher = null;
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 61:
                            consumeToken(61);
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 28:
                                    consumeToken(28);
                                    depth = parseIntegerLiteral();
                                    break;
                                default:
                                    tokenFailures[73] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 99:
                                    consumeToken(99);
                                    consumeToken(18);
                                    target = parseQuotedString();
                                    break;
                                default:
                                    tokenFailures[74] = generation;
                                    break;
                            }
                            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                case 60:
                                    consumeToken(60);
                                    consumeToken(107);
                                    value = true;
                                    break;
                                default:
                                    tokenFailures[75] = generation;
                                    break;
                            }
                            if (lookaheadFunctionCondition(2)) {
                                matcher = parseDataCondition();
                            }
                            consumeToken(88);
                            break;
                        default:
                            tokenFailures[76] = generation;
                            break;
                    }
                    search.addRule(new ScopedExpressionFilter(pattern, depth.intValue(), target, value, matcher));
                }
                consumeToken(88);
                metadata.addItem(search);
                break;
            }
            default:
                tokenFailures[77] = generation;
                break;
        }
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            // Format list 67 61: one or more entries, each a required format and a name string,
            // optionally followed by 61 60 107 88, which marks the entry enabled; entries without
            // it are added disabled. Repeats while the next kind is 98 or 111.
            case 67: {
                consumeToken(67);
                consumeToken(61);
                label_11:
                while (true) {
                    MetadataFormatParserFactory.Format format;
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 98:
                            consumeToken(98);
                            format = MetadataFormatParserFactory.Format.SHELL;
                            break;
                        case 111:
                            consumeToken(111);
                            format = MetadataFormatParserFactory.Format.XML;
                            break;
                        default:
                            tokenFailures[78] = generation;
                            consumeToken(-1);
                            throw new ParseException();
                    }
                    String name = parseQuotedString();
                    boolean enabled = false;
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 61:
                            consumeToken(61);
                            consumeToken(60);
                            consumeToken(107);
                            enabled = true;
                            consumeToken(88);
                            break;
                        default:
                            tokenFailures[79] = generation;
                            break;
                    }
                    metadata.addItem(new MetadataFormatCollector(name, format, enabled));
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 98:
                        case 111:
                            break;
                        default:
                            tokenFailures[80] = generation;
                            break label_11;
                    }
                }
                consumeToken(88);
                break;
            }
            default:
                tokenFailures[81] = generation;
                break;
        }
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            // Content rules 106 61: each rule is 111 25, one or more path strings separated by 83,
            // then 61 109 and a path template, an optional 59 84 that disables the rule, and 88.
            // Repeats while the next kind is 111; metadata.pending is created on first use.
            case 106: {
                consumeToken(106);
                consumeToken(61);
                label_12:
                while (true) {
                    List paths = new ArrayList<>();
                    consumeToken(111);
                    consumeToken(25);
                    paths.add(parseQuotedString());
                    label_13:
                    while (true) {
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 83:
                                break;
                            default:
                                tokenFailures[82] = generation;
                                break label_13;
                        }
                        consumeToken(83);
                        paths.add(parseQuotedString());
                    }
                    consumeToken(61);
                    consumeToken(109);
                    String pathTemplate = parseQuotedString();
                    ContentRule rule = new ContentRule(paths, pathTemplate);
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 59:
                            consumeToken(59);
                            consumeToken(84);
                            rule.setEnabled(false);
                            break;
                        default:
                            tokenFailures[83] = generation;
                            break;
                    }
                    consumeToken(88);
                    if (metadata.pending == null) {
                        metadata.pending = new ArrayList<>();
                    }
                    metadata.pending.add(rule);
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 111:
                            break;
                        default:
                            tokenFailures[84] = generation;
                            break label_12;
                    }
                }
                // Two closers: the first ends the content rule section and the second ends the
                // whole metadata block, which the other path closes at the end of the method.
                consumeToken(88);
                consumeToken(88);
                return metadata;
            }
            default:
                tokenFailures[85] = generation;
                break;
        }
        consumeToken(88);
        return metadata;
    }

    /**
     * 58 43 61 32 76 and a path give a MetadataFileReader; 103 43 61 32 76, a path and an optional
     * count after 66 give a TextLineReader, whose count is Long.MAX_VALUE when 66 is absent. Both
     * end with 88, and any other opening kind is a syntax error.
     */
    private MetadataConverter parseDataCondition() throws ParseException {
        Number number = Long.MAX_VALUE;
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 58: {
                consumeToken(58);
                consumeToken(43);
                consumeToken(61);
                consumeToken(32);
                consumeToken(76);
                String path = parseQuotedString();
                consumeToken(88);
                return new MetadataFileReader(path);
            }
            case 103: {
                consumeToken(103);
                consumeToken(43);
                consumeToken(61);
                consumeToken(32);
                consumeToken(76);
                String path = parseQuotedString();
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    case 66:
                        consumeToken(66);
                        number = parseIntegerLiteral();
                        break;
                    default:
                        tokenFailures[86] = generation;
                        break;
                }
                consumeToken(88);
                return new TextLineReader(path, number.longValue());
            }
            default:
                tokenFailures[87] = generation;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Reads an alternation, then each 83 and the rest of the expression, parsed by recursion.
     * Operands therefore group from the right: for a 83 b 83 c, the inner call returns
     * AnyConstruct(b, c) and this call returns AnyConstruct(a, AnyConstruct(b, c)). The loop stops
     * after one pass, since the recursive call has already consumed any further 83.
     */
    private Construct parseSequence() throws ParseException {
        Construct construct2 = null;
        Vector constructs = new Vector<>();
        Construct construct = parseAlternation();
        // The scan lets 83 continue the expression only when a term can follow it; otherwise the
        // 83 is left for the caller.
        while (lookaheadSequence(2)) {
            consumeToken(83);
            construct2 = parseSequence();
            constructs.add(construct2);
        }
        // A single operand is returned as it is, with no AnyConstruct around it.
        if (construct2 == null) {
            return construct;
        }
        constructs.add(0, construct);
        return new AnyConstruct(null, constructs);
    }

    /**
     * Reads a term, then each 13 and a whole sequence as its right operand. Neither operator takes
     * precedence; nesting follows position. a 13 b 83 c gives AllConstruct(a, AnyConstruct(b, c)),
     * while a 83 b 13 c gives AnyConstruct(a, AllConstruct(b, c)).
     */
    private Construct parseAlternation() throws ParseException {
        Construct construct2 = null;
        Vector constructs = new Vector<>();
        Construct construct = parseTerm();
        while (lookaheadAlternation(2)) {
            consumeToken(13);
            construct2 = parseSequence();
            constructs.add(construct2);
        }
        if (construct2 == null) {
            return construct;
        }
        constructs.add(0, construct);
        return new AllConstruct(null, constructs);
    }

    /**
     * Parses one term, chosen by its first kind: 22 gives a named reference, 29 a child or
     * descendant test, 43 one of several file tests picked by the second kind, 50 a group and 80 a
     * negated term. These five kinds are the ones scanTermStart and parseGroup's loop treat as
     * starting a term.
     */
    private Construct parseTerm() throws ParseException {
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 22: {
                consumeToken(22);
                String identifier = readIdentifier();
                // The reference holds only the identifier.
                return new LazyConstruct(null, identifier);
            }
            case 29: {
                // After 29 25, an optional 29 sets kind 2 and an optional 43 sets kind 1 before
                // the string; with neither, kind stays 3. For 29 25 29 and a string the
                // ChildTypeConstruct receives 2.
                int kind = 3;
                consumeToken(29);
                consumeToken(25);
                DirectoryScanConstruct d;
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    case STRING:
                    case 29:
                    case 43: {
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 29:
                            case 43:
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    case 29:
                                        consumeToken(29);
                                        kind = 2;
                                        break;
                                    case 43:
                                        consumeToken(43);
                                        kind = 1;
                                        break;
                                    default:
                                        tokenFailures[105] = generation;
                                        consumeToken(-1);
                                        throw new ParseException();
                                }
                                break;
                            default:
                                tokenFailures[106] = generation;
                                break;
                        }
                        String name = parseQuotedString();
                        d = new ChildTypeConstruct(null, kind, name);
                        break;
                    }
                    case 22: {
                        consumeToken(22);
                        String identifier = readIdentifier();
                        // The descendant form wraps a reference to the named construct.
                        d = new DescendantConstruct(null, new LazyConstruct(null, identifier));
                        break;
                    }
                    default:
                        tokenFailures[107] = generation;
                        consumeToken(-1);
                        throw new ParseException();
                }
                return d;
            }
            case 43: {
                consumeToken(43);
                Construct c;
                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                    case 25: {
                        String pattern = null;
                        byte[] bytes = null;
                        String nodePath = null;
                        Number offset = 0;
                        Number limit = Long.MAX_VALUE;
                        consumeToken(25);
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 20: {
                                consumeToken(20);
                                // Each pair of digits becomes one byte, high digit first. For
                                // "0A1b", lowercased to "0a1b", the bytes are 0 << 4 | 10 = 10 and
                                // 1 << 4 | 11 = 27.
                                String hex = consumeToken(HEX).image;
                                // An odd digit count throws AssertionError, an Error rather than a
                                // ParseException, so it passes through parse unconverted.
                                if (hex.length() % 2 != 0) {
                                    throw new AssertionError("Hex string should have even number of digits. Found: " + hex);
                                }
                                String hexChars = hex.toLowerCase();
                                byte[] decoded = new byte[hexChars.length() / 2];
                                int j = 0;
                                for (int i = 0; i < hexChars.length(); i += 2) {
                                    char c1 = hexChars.charAt(i);
                                    char c2 = hexChars.charAt(i + 1);
                                    decoded[j++] = (byte) (hexToByte(c1) << 4 | hexToByte(c2));
                                }
                                bytes = decoded;
                                break;
                            }
                            case 103:
                                consumeToken(103);
                                pattern = parseQuotedString();
                                break;
                            case 111:
                                consumeToken(111);
                                nodePath = parseQuotedString();
                                break;
                            default:
                                tokenFailures[94] = generation;
                                consumeToken(-1);
                                throw new ParseException();
                        }
                        // Optional range: 18 and one integer set the offset and limit -1; 19 and
                        // two integers joined by 13 set offset and limit. Without either, offset
                        // is 0 and limit is Long.MAX_VALUE.
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 18:
                            case 19:
                                switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                                    case 18:
                                        consumeToken(18);
                                        offset = parseIntegerLiteral();
                                        limit = -1;
                                        break;
                                    case 19:
                                        consumeToken(19);
                                        offset = parseIntegerLiteral();
                                        consumeToken(13);
                                        limit = parseIntegerLiteral();
                                        break;
                                    default:
                                        tokenFailures[95] = generation;
                                        consumeToken(-1);
                                        throw new ParseException();
                                }
                                break;
                            default:
                                tokenFailures[96] = generation;
                                break;
                        }
                        // Exactly one of nodePath, bytes and pattern is set by the switch above. A
                        // node path produces an XmlNodeConstruct, which receives no offset or
                        // limit; otherwise the byte array form is used when no pattern was read.
                        c = nodePath != null ? new XmlNodeConstruct(null, nodePath)
                                : pattern == null ? new ByteSequenceConstruct(null, bytes, offset.longValue(), limit.longValue())
                                : new ByteSequenceConstruct(null, pattern, offset.longValue(), limit.longValue());
                        break;
                    }
                    case 28: {
                        consumeToken(28);
                        int comparison;
                        // Kinds 36, 51, 52, 70 and 71 become the comparison codes 1 to 5, in that
                        // order, passed to DepthConstruct.
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 36:
                                consumeToken(36);
                                comparison = 1;
                                break;
                            case 51:
                                consumeToken(51);
                                comparison = 2;
                                break;
                            case 52:
                                consumeToken(52);
                                comparison = 3;
                                break;
                            case 70:
                                consumeToken(70);
                                comparison = 4;
                                break;
                            case 71:
                                consumeToken(71);
                                comparison = 5;
                                break;
                            default:
                                tokenFailures[98] = generation;
                                consumeToken(-1);
                                throw new ParseException();
                        }
                        Number num = parseIntegerLiteral();
                        c = new DepthConstruct(null, num.intValue(), comparison);
                        break;
                    }
                    // Optional literal 67 and optional 21 94 for the whole attribute, in that
                    // order, then the string for NameSuffixConstruct.
                    case 41: {
                        Boolean literal = false;
                        Boolean wholeAttribute = false;
                        consumeToken(41);
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 67:
                                consumeToken(67);
                                literal = true;
                                break;
                            default:
                                tokenFailures[90] = generation;
                                break;
                        }
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 21:
                                consumeToken(21);
                                consumeToken(94);
                                wholeAttribute = true;
                                break;
                            default:
                                tokenFailures[91] = generation;
                                break;
                        }
                        String filter = parseQuotedString();
                        c = new NameSuffixConstruct(null, filter, literal, wholeAttribute);
                        break;
                    }
                    // After 57, kind 14 gives ExistsConstruct, 29 DirectoryTypeConstruct and 43
                    // FileTypeConstruct.
                    case 57: {
                        consumeToken(57);
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 14:
                                consumeToken(14);
                                c = new ExistsConstruct(null);
                                break;
                            case 29:
                                consumeToken(29);
                                c = new DirectoryTypeConstruct(null);
                                break;
                            case 43:
                                consumeToken(43);
                                c = new FileTypeConstruct(null);
                                break;
                            default:
                                tokenFailures[97] = generation;
                                consumeToken(-1);
                                throw new ParseException();
                        }
                        break;
                    }
                    // Optional 86 selects the element form and optional 53 21 turns on ignoreCase,
                    // in that order, before the text string.
                    case 76: {
                        boolean ignoreCase = false;
                        boolean element = false;
                        consumeToken(76);
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 86:
                                consumeToken(86);
                                element = true;
                                break;
                            default:
                                tokenFailures[92] = generation;
                                break;
                        }
                        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                            case 53:
                                consumeToken(53);
                                consumeToken(21);
                                ignoreCase = true;
                                break;
                            default:
                                tokenFailures[93] = generation;
                                break;
                        }
                        String text = parseQuotedString();
                        if (element) {
                            // Both XML text forms always receive 3 as their second argument; ignoreCase
                            // is set afterwards.
                            XmlElementTextConstruct elementText = new XmlElementTextConstruct(null, 3, text);
                            elementText.ignoreCase = ignoreCase;
                            c = elementText;
                        } else {
                            XmlTextConstruct xmlText = new XmlTextConstruct(null, 3, text);
                            xmlText.ignoreCase = ignoreCase;
                            c = xmlText;
                        }
                        break;
                    }
                    default:
                        tokenFailures[89] = generation;
                        consumeToken(-1);
                        throw new ParseException();
                }
                return c;
            }
            case 50:
                return parseGroup();
            // Negated term 80 69, one term and 92. Only a single term fits inside; 83 or 13 before
            // the 92 makes the closing match fail.
            case 80: {
                consumeToken(80);
                consumeToken(69);
                Construct c = parseTerm();
                consumeToken(92);
                return new NegatedConstruct(c);
            }
            default:
                tokenFailures[88] = generation;
                consumeToken(-1);
                throw new ParseException();
        }
    }

    /**
     * Parses a group: 50, optional 108 (search off), optional 86 and a name, optional 53 21
     * (wildcard off), optional 76 and a label, in that order, then 61, one or more terms and 88. A
     * term prefixed with 82 is added with enabled false.
     */
    private Construct parseGroup() throws ParseException {
        Vector constructs = new Vector<>();
        boolean signature = true;
        boolean search = true;
        boolean wildcard = true;
        String name = null;
        String label = null;
        consumeToken(50);
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 108:
                consumeToken(108);
                search = false;
                break;
            default:
                tokenFailures[99] = generation;
                break;
        }
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 86:
                consumeToken(86);
                name = parseQuotedString();
                break;
            default:
                tokenFailures[100] = generation;
                break;
        }
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 53:
                consumeToken(53);
                consumeToken(21);
                wildcard = false;
                break;
            default:
                tokenFailures[101] = generation;
                break;
        }
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 76:
                consumeToken(76);
                label = parseQuotedString();
                break;
            default:
                tokenFailures[102] = generation;
                break;
        }
        consumeToken(61);
        constructs.add(parseTerm());
        label_14:
        while (true) {
            // The loop continues on any kind that opens a term, or on 82, which marks the term
            // after it.
            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                case 22:
                case 29:
                case 43:
                case 50:
                case 80:
                case 82:
                    break;
                default:
                    tokenFailures[103] = generation;
                    break label_14;
            }
            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                case 82:
                    consumeToken(82);
                    signature = false;
                    break;
                default:
                    tokenFailures[104] = generation;
                    break;
            }
            Construct c = parseTerm();
            // The 82 marker applies to this term only; signature is reset so it does not carry
            // over. The first term is added before the loop and its enabled field is not set here.
            c.enabled = signature;
            constructs.add(c);
            signature = true;
        }
        consumeToken(88);
        return new SequenceConstruct(null, constructs, search, wildcard, name, label);
    }

    /**
     * Returns the image of the IDENTIFIER token.
     */
    private String readIdentifier() throws ParseException {
        ProfileToken t = consumeToken(IDENTIFIER);
        return t.image;
    }

    /**
     * Parses a consumer: 24 61 97 and an id string, an optional type after 15, then any number of
     * additions, each 12 and an element string, an optional resolution, 18 and a property string,
     * and an optional alias after 16; then 88. additions stays null when there are none.
     */
    private ConsumerService parseConsumer() throws ParseException {
        String type = null;
        List additions = null;
        consumeToken(24);
        consumeToken(61);
        consumeToken(97);
        String id = parseQuotedString();
        switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
            case 15:
                consumeToken(15);
                type = parseQuotedString();
                break;
            default:
                tokenFailures[111] = generation;
                break;
        }
        label_15:
        while (true) {
            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                case 12:
                    break;
                default:
                    tokenFailures[112] = generation;
                    break label_15;
            }
            ConsumerService.Addition.As resolution = ConsumerService.Addition.As.VALUE;
            String alias = null;
            consumeToken(12);
            String element = parseQuotedString();
            // Resolution is VALUE unless 32 (ELEMENT) or 111 (XML) follows the element; 110
            // selects VALUE explicitly.
            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                case 32:
                case 110:
                case 111:
                    switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                        case 32:
                            consumeToken(32);
                            resolution = ConsumerService.Addition.As.ELEMENT;
                            break;
                        case 110:
                            consumeToken(110);
                            resolution = ConsumerService.Addition.As.VALUE;
                            break;
                        case 111:
                            consumeToken(111);
                            resolution = ConsumerService.Addition.As.XML;
                            break;
                        default:
                            tokenFailures[113] = generation;
                            consumeToken(-1);
                            throw new ParseException();
                    }
                    break;
                default:
                    tokenFailures[114] = generation;
                    break;
            }
            consumeToken(18);
            String property = parseQuotedString();
            switch (nextTokenKind == -1 ? peekTokenKind() : nextTokenKind) {
                case 16:
                    consumeToken(16);
                    alias = parseQuotedString();
                    break;
                default:
                    tokenFailures[115] = generation;
                    break;
            }
            ConsumerService.Addition addition = new ConsumerService.Addition(element, property, alias, resolution);
            if (additions == null) {
                additions = new ArrayList<>();
            }
            additions.add(addition);
        }
        consumeToken(88);
        return new ConsumerService(id, type, additions);
    }

    /**
     * Any failure while unescaping, whatever its Throwable type, becomes a ParseException carrying
     * only that message.
     */
    private String parseQuotedString() throws ParseException {
        ProfileToken unicodeString = consumeToken(STRING);
        try {
            // Strip the surrounding quotes and resolve escapes.
            return StringUtils.unescape(unicodeString.image.substring(1, unicodeString.image.length() - 1), '"');
        } catch (Throwable t) {
            throw new ParseException(t.getMessage());
        }
    }

    /**
     * Long.parseLong throws NumberFormatException for an image beyond the long range, which is not
     * a ParseException and so passes through parse unconverted.
     */
    private Number parseIntegerLiteral() throws ParseException {
        ProfileToken t = consumeToken(INTEGER);
        long num = Long.parseLong(t.image);
        return new Long(num);
    }

    /**
     * Two-token check before the recursive flag. The scan starts at token with a budget of 2; a
     * scan method returns true on a mismatch, hence the negation, and an exhausted budget throws
     * lookaheadSuccess, which counts as a match. With 23 then 26 ahead, scanToken(23) leaves
     * budget 1 and scanToken(26) throws, so the result is true. saveLookahead records the attempt
     * in slot 0 either way.
     */
    private boolean lookaheadRecursive(int amount) {
        lookaheadRemaining = 2;
        lastPosition = scanPosition = token;
        try {
            return !scanRecursiveOption();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(0, 2);
        }
    }

    /**
     * Same protocol for the data condition in an ExtensionFileFilter block, recorded in slot 1.
     */
    private boolean lookaheadExtensionCondition(int amount) {
        lookaheadRemaining = 2;
        lastPosition = scanPosition = token;
        try {
            return !scanExtensionCondition();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(1, 2);
        }
    }

    /**
     * Same protocol for the FileNameFilter block's data condition, recorded in slot 2.
     */
    private boolean lookaheadPathCondition(int amount) {
        lookaheadRemaining = 2;
        lastPosition = scanPosition = token;
        try {
            return !scanPathCondition();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(2, 2);
        }
    }

    /**
     * Same protocol for the TemplateNameFilter block's data condition, recorded in slot 3.
     */
    private boolean lookaheadTemplateCondition(int amount) {
        lookaheadRemaining = 2;
        lastPosition = scanPosition = token;
        try {
            return !scanTemplateCondition();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(3, 2);
        }
    }

    /**
     * Same protocol for the RegexPathFilter block's data condition, recorded in slot 4.
     */
    private boolean lookaheadFileNameCondition(int amount) {
        lookaheadRemaining = 2;
        lastPosition = scanPosition = token;
        try {
            return !scanFileNameCondition();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(4, 2);
        }
    }

    /**
     * Same protocol for the ScopedExpressionFilter block's data condition, recorded in slot 5.
     */
    private boolean lookaheadFunctionCondition(int amount) {
        lookaheadRemaining = 2;
        lastPosition = scanPosition = token;
        try {
            return !scanFunctionCondition();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(5, 2);
        }
    }

    /**
     * Same protocol for an 83 that continues an expression, recorded in slot 6.
     */
    private boolean lookaheadSequence(int amount) {
        lookaheadRemaining = 2;
        lastPosition = scanPosition = token;
        try {
            return !scanSequenceContinuation();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(6, 2);
        }
    }

    /**
     * Same protocol for a 13 that continues an expression, recorded in slot 7.
     */
    private boolean lookaheadAlternation(int amount) {
        lookaheadRemaining = 2;
        lastPosition = scanPosition = token;
        try {
            return !scanAlternationContinuation();
        } catch (LookaheadSuccess ls) {
            return true;
        } finally {
            saveLookahead(7, 2);
        }
    }

    // The scan methods return true when the expected tokens do not follow.
    private boolean scanRecursiveOption() {
        // Matches only 23 followed by 26; the 26 spends the last unit of budget and throws
        // success.
        if (scanToken(23) || scanToken(26)) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the shared data condition scan; the separate method gives rescanLookaheads a
     * distinct case to replay.
     */
    private boolean scanFunctionCondition() {
        if (scanDataCondition()) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the shared data condition scan.
     */
    private boolean scanPathCondition() {
        if (scanDataCondition()) {
            return true;
        }
        return false;
    }

    /**
     * 83 followed by any token that can open a term.
     */
    private boolean scanSequenceContinuation() {
        if (scanToken(83)) {
            return true;
        }
        if (scanTermStart()) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the shared data condition scan.
     */
    private boolean scanFileNameCondition() {
        if (scanDataCondition()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts 103 43 or 58 43. For 103 43, scanToken(103) matches and scanToken(43) spends the
     * last budget and throws. If the first token is not 103, scanPosition is rewound and 58 then
     * 43 are tried the same way; any other pair returns true.
     */
    private boolean scanDataCondition() {
        ProfileToken xsp = scanPosition;
        if (scanToken(103) || scanToken(43)) {
            scanPosition = xsp;
            if (scanToken(58) || scanToken(43)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to the shared data condition scan.
     */
    private boolean scanExtensionCondition() {
        if (scanDataCondition()) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the shared data condition scan.
     */
    private boolean scanTemplateCondition() {
        if (scanDataCondition()) {
            return true;
        }
        return false;
    }

    /**
     * Tries 43, 50, 22, 29 and 80 in turn, rewinding scanPosition before each retry, and returns
     * true only when none matches. On a match of the last budgeted token scanToken throws success
     * instead of returning.
     */
    private boolean scanTermStart() {
        ProfileToken xsp = scanPosition;
        if (scanToken(43)) {
            scanPosition = xsp;
            if (scanToken(50)) {
                scanPosition = xsp;
                if (scanToken(22)) {
                    scanPosition = xsp;
                    if (scanToken(29)) {
                        scanPosition = xsp;
                        if (scanToken(80)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 13 followed by any token that can open a term.
     */
    private boolean scanAlternationContinuation() {
        if (scanToken(13)) {
            return true;
        }
        if (scanTermStart()) {
            return true;
        }
        return false;
    }

    /**
     * Private: instances are made only by acquireCompiler when the pool is empty. It sets up the
     * same initial state that acquireCompiler restores when reusing an instance.
     */
    private ProfileCompiler(Reader stream) {
        inputStream = new SourceCharStream(stream, 1, 1);
        tokenSource = new ProfileTokenManager(inputStream);
        token = new ProfileToken();
        nextTokenKind = -1;
        generation = 0;
        for (int i = 0; i < 116; i++) {
            tokenFailures[i] = -1;
        }
        for (int i = 0; i < 8; i++) {
            lookaheadCache[i] = new LookaheadEntry();
        }
    }

    /**
     * Advances to the next token, reusing one already fetched by a peek or scan, and returns it if
     * its kind matches. A match bumps generation, which makes every earlier choice-point stamp
     * stale. On a mismatch it restores token, collects the expected kinds and throws; nothing is
     * consumed in that case.
     */
    private ProfileToken consumeToken(int kind) throws ParseException {
        ProfileToken oldToken = token;
        if (token.next != null) {
            token = token.next;
        } else {
            token = token.next = tokenSource.getNextToken();
        }
        nextTokenKind = -1;
        if (token.kind == kind) {
            generation++;
            // Every 101st match, entries stamped before the current generation drop their token
            // reference. rescanLookaheads only replays entries stamped beyond the current
            // generation, so these can no longer be used, and clearing them keeps consumed tokens
            // from staying reachable through the cache.
            if (++gcCounter > 100) {
                gcCounter = 0;
                for (int i = 0; i < 8; i++) {
                    for (LookaheadEntry entry = lookaheadCache[i]; entry != null; entry = entry.next) {
                        if (entry.generation < generation) {
                            entry.token = null;
                        }
                    }
                }
            }
            return token;
        }
        // Restoring token makes the ParseException's current token the last one matched, with the
        // failing token as its next.
        token = oldToken;
        expectedKind = kind;
        // Build the set of tokens that would have been accepted here.
        expectedEntries.removeAllElements();
        boolean[] la1tokens = new boolean[117];
        for (int i = 0; i < 117; i++) {
            la1tokens[i] = false;
        }
        if (expectedKind >= 0) {
            la1tokens[expectedKind] = true;
            expectedKind = -1;
        }
        // Only choice points that fell through at this very generation say what could have come
        // next at this position. For example, if slot i is stamped here and bit 2 of
        // expectedMask1[i] is set, kind 34 becomes expected.
        for (int i = 0; i < 116; i++) {
            if (tokenFailures[i] == generation) {
                for (int j = 0; j < 32; j++) {
                    if ((expectedMask0[i] & 1 << j) != 0) {
                        la1tokens[j] = true;
                    }
                    if ((expectedMask1[i] & 1 << j) != 0) {
                        la1tokens[j + 32] = true;
                    }
                    if ((expectedMask2[i] & 1 << j) != 0) {
                        la1tokens[j + 64] = true;
                    }
                    if ((expectedMask3[i] & 1 << j) != 0) {
                        la1tokens[j + 96] = true;
                    }
                }
            }
        }
        for (int i = 0; i < 117; i++) {
            if (la1tokens[i]) {
                expectedEntry = new int[1];
                expectedEntry[0] = i;
                expectedEntries.addElement(expectedEntry);
            }
        }
        // Replays scans made at this position to add multi-token sequences, then addErrorToken(0,
        // 0) flushes the path built by the last replay.
        endPosition = 0;
        rescanLookaheads();
        addErrorToken(0, 0);
        int[][] exptokseq = new int[expectedEntries.size()][];
        for (int i = 0; i < expectedEntries.size(); i++) {
            exptokseq[i] = (int[]) expectedEntries.elementAt(i);
        }
        // tokenImage supplies the display strings that expectedTokenNames later looks up by kind.
        throw new ParseException(token, exptokseq, tokenImage);
    }

    /**
     * Moves scanPosition one token on and returns true if that token's kind differs. Stepping past
     * the frontier spends one unit of budget and fetches a token when the list ends there;
     * stepping inside the scanned region costs nothing. A match that uses the last unit at the
     * frontier throws lookaheadSuccess.
     */
    private boolean scanToken(int kind) {
        if (scanPosition == lastPosition) {
            lookaheadRemaining--;
            if (scanPosition.next == null) {
                lastPosition = scanPosition = scanPosition.next = tokenSource.getNextToken();
            } else {
                lastPosition = scanPosition = scanPosition.next;
            }
        } else {
            scanPosition = scanPosition.next;
        }
        // During a replay, the distance from token to scanPosition is counted so that
        // addErrorToken can place this kind in the path; a scanPosition not reachable from token
        // records nothing.
        if (rescanning) {
            int i = 0;
            ProfileToken tok;
            for (tok = token; tok != null && tok != scanPosition; tok = tok.next) {
                i++;
            }
            if (tok != null) {
                addErrorToken(kind, i);
            }
        }
        if (scanPosition.kind != kind) {
            return true;
        }
        // Success needs both an exhausted budget and a position at the frontier, so a rewound
        // retry inside already scanned tokens cannot end the scan early.
        if (lookaheadRemaining == 0 && scanPosition == lastPosition) {
            throw lookaheadSuccess;
        }
        return false;
    }

    /**
     * Fetches token.next if it is not yet linked and caches its kind in nextTokenKind, without
     * moving token or changing generation.
     */
    private int peekTokenKind() {
        if ((nextToken = token.next) == null) {
            return nextTokenKind = (token.next = tokenSource.getNextToken()).kind;
        }
        return nextTokenKind = nextToken.kind;
    }

    /**
     * Builds paths of kinds tested during a replay. A kind one step past the current path extends
     * it; any other position first saves the current path as a sequence, unless an equal sequence
     * is already listed, then truncates the path to that position. Example: 83 at 1 and 43 at 2
     * give [83, 43]; 50 at 2 then saves [83, 43] and the path becomes [83, 50].
     */
    private void addErrorToken(int kind, int pos) {
        if (pos >= 100) {
            return;
        }
        if (pos == endPosition + 1) {
            lastTokens[endPosition++] = kind;
            return;
        }
        if (endPosition != 0) {
            expectedEntry = new int[endPosition];
            for (int i = 0; i < endPosition; i++) {
                expectedEntry[i] = lastTokens[i];
            }
            boolean exists = false;
            Enumeration e = expectedEntries.elements();
            while (e.hasMoreElements()) {
                int[] oldentry = (int[]) e.nextElement();
                if (oldentry.length == expectedEntry.length) {
                    exists = true;
                    for (int i = 0; i < expectedEntry.length; i++) {
                        if (oldentry[i] != expectedEntry[i]) {
                            exists = false;
                            break;
                        }
                    }
                    if (exists) {
                        break;
                    }
                }
            }
            if (!exists) {
                expectedEntries.addElement(expectedEntry);
            }
            if (pos != 0) {
                endPosition = pos;
                lastTokens[pos - 1] = kind;
            }
        }
    }

    // Replays cached lookaheads to collect the tokens they expected.
    private void rescanLookaheads() {
        // Only scans whose tokens reached beyond the last one matched are replayed, so they
        // describe what could follow the current token; scanToken records each kind they test
        // while rescanning is set.
        rescanning = true;
        for (int i = 0; i < 8; i++) {
            try {
                LookaheadEntry entry = lookaheadCache[i];
                do {
                    // An entry's stamp is its start generation plus the tokens it scanned, so a
                    // stamp above the current generation means the scan saw at least the token
                    // that failed.
                    if (entry.generation > generation) {
                        lookaheadRemaining = entry.amount;
                        lastPosition = scanPosition = entry.token;
                        switch (i) {
                            case 0:
                                scanRecursiveOption();
                                break;
                            case 1:
                                scanExtensionCondition();
                                break;
                            case 2:
                                scanPathCondition();
                                break;
                            case 3:
                                scanTemplateCondition();
                                break;
                            case 4:
                                scanFileNameCondition();
                                break;
                            case 5:
                                scanFunctionCondition();
                                break;
                            case 6:
                                scanSequenceContinuation();
                                break;
                            case 7:
                                scanAlternationContinuation();
                                break;
                            default:
                                break;
                        }
                    }
                } while ((entry = entry.next) != null);
            } catch (LookaheadSuccess ls) {
            }
        }
        rescanning = false;
    }

    /**
     * Reuses the first entry in the slot's chain whose stamp is not beyond the current generation,
     * appending a new one when all are still live, so several scans recorded at the same position
     * are all kept. The stamp is generation + amount - lookaheadRemaining: a scan at generation 10
     * that read both tokens gets 12, one that stopped at the first token gets 11.
     */
    private void saveLookahead(int index, int amount) {
        LookaheadEntry entry;
        for (entry = lookaheadCache[index]; entry.generation > generation; entry = entry.next) {
            if (entry.next == null) {
                entry = entry.next = new LookaheadEntry();
                break;
            }
        }
        entry.generation = generation + amount - lookaheadRemaining;
        entry.token = token;
        entry.amount = amount;
    }

    /**
     * Extends Error so it passes through the scan methods untouched and is caught only by the
     * lookahead methods and rescanLookaheads; it carries no data.
     */
    private static final class LookaheadSuccess extends Error {
    }
}
