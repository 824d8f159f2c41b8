/*
 * Groups int identifiers for application resources into one nested holder per resource kind:
 * strings, styles, layouts, integers, ids, drawables, dimensions, colors, and an empty animation
 * holder. Each holder is a final class with only public static final int fields, so other code
 * reads values such as AppResources.StringRes.Str1 directly and never creates an instance. Every
 * field is a compile-time constant, so Java copies its value into each class that uses it, and a
 * changed value takes effect there only after that class is recompiled too.
 */
package app.tables;

// Android resource identifiers.
public final class AppResources {
    /**
     * Holds 64 string identifiers that fill the block from 2131165184 to 2131165247 with no gaps
     * or repeats; the numeric suffixes do not follow value order, for example Str63 holds the
     * lowest value and Str29 the highest.
     */
    public static final class StringRes {
        /**
         * Str1 sits inside the block at 2131165200, between Str2 at 2131165199 and Str16 at
         * 2131165201, so suffix order cannot be used to step through neighbouring values.
         */
        public static final int Str1 = 2131165200;
        public static final int Str63 = 2131165184;
        public static final int Str19 = 2131165186;
        public static final int Str31 = 2131165185;
        public static final int Str17 = 2131165187;
        public static final int Str18 = 2131165188;
        public static final int Str23 = 2131165189;
        public static final int Str22 = 2131165190;
        public static final int Str10 = 2131165191;
        /**
         * Str12 and Str9 are listed in the opposite order to their values, 2131165193 and
         * 2131165192, so the listing is not sorted by value either.
         */
        public static final int Str12 = 2131165193;
        public static final int Str9 = 2131165192;
        public static final int Str11 = 2131165194;
        public static final int Str6 = 2131165195;
        public static final int Str5 = 2131165196;
        public static final int Str8 = 2131165197;
        public static final int Str7 = 2131165198;
        public static final int Str2 = 2131165199;
        public static final int Str16 = 2131165201;
        public static final int Str15 = 2131165202;
        public static final int Str4 = 2131165203;
        public static final int Str3 = 2131165204;
        public static final int Str14 = 2131165205;
        public static final int Str13 = 2131165206;
        public static final int Str21 = 2131165207;
        public static final int Str20 = 2131165208;
        public static final int Str25 = 2131165209;
        public static final int Str24 = 2131165210;
        public static final int Str27 = 2131165211;
        public static final int Str26 = 2131165212;
        public static final int Str37 = 2131165213;
        public static final int Str39 = 2131165214;
        public static final int Str38 = 2131165215;
        public static final int Str41 = 2131165216;
        public static final int Str40 = 2131165217;
        public static final int Str28 = 2131165218;
        public static final int Str34 = 2131165219;
        public static final int Str33 = 2131165220;
        public static final int Str32 = 2131165221;
        public static final int Str35 = 2131165222;
        public static final int Str36 = 2131165223;
        /**
         * Str64, the highest suffix, takes 2131165224, well inside the block rather than at its
         * end.
         */
        public static final int Str64 = 2131165224;
        public static final int Str30 = 2131165225;
        public static final int Str42 = 2131165226;
        public static final int Str45 = 2131165227;
        public static final int Str48 = 2131165228;
        public static final int Str44 = 2131165229;
        public static final int Str47 = 2131165230;
        public static final int Str49 = 2131165231;
        public static final int Str46 = 2131165232;
        public static final int Str43 = 2131165233;
        public static final int Str50 = 2131165234;
        public static final int Str58 = 2131165235;
        public static final int Str56 = 2131165236;
        public static final int Str53 = 2131165237;
        public static final int Str60 = 2131165238;
        public static final int Str61 = 2131165239;
        public static final int Str52 = 2131165240;
        public static final int Str54 = 2131165241;
        public static final int Str55 = 2131165242;
        public static final int Str59 = 2131165243;
        public static final int Str62 = 2131165244;
        public static final int Str57 = 2131165245;
        public static final int Str51 = 2131165246;
        public static final int Str29 = 2131165247;
    }

    /**
     * Holds 8 style identifiers spanning 2131230720 to 2131230727; values fall as the listing goes
     * down, with Style8 highest and Style4 lowest, while Style1 to Style3 run in reverse suffix
     * order.
     */
    public static final class StyleRes {
        public static final int Style8 = 2131230727;
        public static final int Style7 = 2131230726;
        public static final int Style6 = 2131230725;
        public static final int Style5 = 2131230724;
        public static final int Style1 = 2131230723;
        public static final int Style2 = 2131230722;
        public static final int Style3 = 2131230721;
        public static final int Style4 = 2131230720;
    }

    public static final class LayoutRes {
        /**
         * Holds 3 layout identifiers, 2130903040 to 2130903042, where Layout1 is lowest and each
         * higher suffix adds one.
         */
        public static final int Layout3 = 2130903042;
        public static final int Layout2 = 2130903041;
        public static final int Layout1 = 2130903040;
    }

    /**
     * Holds 26 integer identifiers covering 2130968576 to 2130968601 without gaps, each IntegerN
     * equal to 2130968575 plus N, for example Integer9 is 2130968575 + 9 = 2130968584.
     */
    public static final class IntegerRes {
        public static final int Integer24 = 2130968599;
        public static final int Integer25 = 2130968600;
        public static final int Integer22 = 2130968597;
        public static final int Integer23 = 2130968598;
        public static final int Integer20 = 2130968595;
        public static final int Integer21 = 2130968596;
        public static final int Integer18 = 2130968593;
        public static final int Integer19 = 2130968594;
        public static final int Integer9 = 2130968584;
        public static final int Integer26 = 2130968601;
        public static final int Integer2 = 2130968577;
        public static final int Integer1 = 2130968576;
        public static final int Integer6 = 2130968581;
        public static final int Integer5 = 2130968580;
        public static final int Integer4 = 2130968579;
        public static final int Integer3 = 2130968578;
        public static final int Integer8 = 2130968583;
        public static final int Integer7 = 2130968582;
        public static final int Integer16 = 2130968591;
        public static final int Integer17 = 2130968592;
        public static final int Integer14 = 2130968589;
        public static final int Integer15 = 2130968590;
        public static final int Integer13 = 2130968588;
        public static final int Integer12 = 2130968587;
        public static final int Integer11 = 2130968586;
        public static final int Integer10 = 2130968585;
    }

    /**
     * Holds 8 id values, 2131296256 to 2131296263; Id2 is lowest, and Id1 at 2131296261 sits
     * between Id5 and Id6, so suffixes again do not match value order.
     */
    public static final class IdRes {
        public static final int Id6 = 2131296262;
        public static final int Id7 = 2131296263;
        public static final int Id5 = 2131296260;
        public static final int Id1 = 2131296261;
        public static final int Id8 = 2131296259;
        public static final int Id4 = 2131296258;
        public static final int Id3 = 2131296257;
        public static final int Id2 = 2131296256;
    }

    /**
     * Holds 20 drawable identifiers, 2130837504 to 2130837523, each DrawableN equal to 2130837503
     * plus N, for example Drawable18 is 2130837503 + 18 = 2130837521.
     */
    public static final class DrawableRes {
        public static final int Drawable18 = 2130837521;
        public static final int Drawable16 = 2130837519;
        public static final int Drawable17 = 2130837520;
        public static final int Drawable14 = 2130837517;
        public static final int Drawable15 = 2130837518;
        public static final int Drawable20 = 2130837523;
        public static final int Drawable19 = 2130837522;
        public static final int Drawable12 = 2130837515;
        public static final int Drawable13 = 2130837516;
        public static final int Drawable10 = 2130837513;
        public static final int Drawable11 = 2130837514;
        public static final int Drawable1 = 2130837504;
        public static final int Drawable2 = 2130837505;
        public static final int Drawable3 = 2130837506;
        public static final int Drawable8 = 2130837511;
        public static final int Drawable9 = 2130837512;
        public static final int Drawable4 = 2130837507;
        public static final int Drawable5 = 2130837508;
        public static final int Drawable6 = 2130837509;
        public static final int Drawable7 = 2130837510;
    }

    /**
     * Holds 6 dimension identifiers, 2131034112 to 2131034117, each DimenN being 2131034111 plus
     * N.
     */
    public static final class DimenRes {
        public static final int Dimen6 = 2131034117;
        public static final int Dimen2 = 2131034113;
        public static final int Dimen1 = 2131034112;
        public static final int Dimen4 = 2131034115;
        public static final int Dimen3 = 2131034114;
        public static final int Dimen5 = 2131034116;
    }

    /**
     * Holds 3 color identifiers, 2131099648 to 2131099650, with Color1 lowest and each higher
     * suffix one more.
     */
    public static final class ColorRes {
        public static final int Color3 = 2131099650;
        public static final int Color1 = 2131099648;
        public static final int Color2 = 2131099649;
    }

    /**
     * Declares no fields, so code can name the type but finds no identifiers to read from it.
     */
    public static final class AnimRes {
    }
}
