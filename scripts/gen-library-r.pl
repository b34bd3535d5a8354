#!/usr/bin/perl
# gen-library-r.pl APP_R_TXT OUT_DIR PACKAGE=LIBRARY_R_TXT...
# Writes OUT_DIR/<package path>/R.java for each library package, holding exactly the symbols that the
# library's R.txt (shipped inside its AAR) lists, with the values aapt gave them in the app (APP_R_TXT, from
# aapt --output-text-symbols). So androidx.appcompat.R etc. exist and carry the app's ids, as AGP makes them.
use strict; use warnings;
use File::Path qw(make_path);

my ($app_r, $out, @libs) = @ARGV;
my %value;                                   # "type name" -> [java type, value]
open(my $fh, '<', $app_r) or die "$app_r: $!";
while (<$fh>) { chomp; my ($jt, $type, $name, $val) = split / /, $_, 4; $value{"$type $name"} = [$jt, $val]; }
close $fh;

my %symbols;                                 # package -> type -> name
for my $spec (@libs) {
  my ($pkg, $rtxt) = split /=/, $spec, 2;
  open(my $l, '<', $rtxt) or die "$rtxt: $!";
  while (<$l>) { my (undef, $type, $name) = split / /; $symbols{$pkg}{$type}{$name} = 1 if defined $name; }
  close $l;
}

my $missing = 0;
for my $pkg (sort keys %symbols) {
  (my $dir = "$out/$pkg") =~ s{\.}{/}g;
  make_path($dir);
  open(my $j, '>', "$dir/R.java") or die "$dir/R.java: $!";
  print $j "/* Generated from the library's R.txt with the app's resource ids. Do not edit. */\n";
  print $j "package $pkg;\n\npublic final class R {\n";
  for my $type (sort keys %{$symbols{$pkg}}) {
    print $j "  public static final class $type {\n";
    for my $name (sort keys %{$symbols{$pkg}{$type}}) {
      my $v = $value{"$type $name"};
      # a framework attribute that API 29 lacks (android:lStar) was turned into the library's own attr of that name
      if (!$v && $type eq 'styleable' && $name =~ /^(\w+?)_android_(\w+)$/) { $v = $value{"$type $1_$2"}; }
      unless ($v) { $missing++; next; }     # not in the merged resources (dropped by a newer library version)
      print $j "    public static final $v->[0] $name = $v->[1];\n";
    }
    print $j "  }\n";
  }
  print $j "}\n";
  close $j;
}
printf "[android] library R classes: %d packages%s\n", scalar(keys %symbols),
  $missing ? ", $missing symbols not in the merged resources (left out)" : "";
